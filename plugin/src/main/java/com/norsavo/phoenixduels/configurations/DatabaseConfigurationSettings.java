package com.norsavo.phoenixduels.configurations;

import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.sdk.api.config.DatabaseConfiguration;

import lombok.Getter;
import lombok.Setter;

/**
 * The database section of config.yml ("database.*"): the type (SQLITE, MYSQL, MARIADB,
 * POSTGRESQL), where it is, and the pool settings.
 */
@Getter
@Setter
public class DatabaseConfigurationSettings implements DatabaseConfiguration {
    @ConfigField private String type;
    @ConfigField private String address;
    @ConfigField private String name;
    @ConfigField private int port;
    @ConfigField private String username;
    @ConfigField private String password;
    @ConfigField private String tablePrefix;
    @ConfigField(path = "pool.maximum-size") private int maximumPoolSize;
    @ConfigField(path = "pool.minimum-idle") private int minimumIdle;
    @ConfigField(path = "pool.idle-timeout") private long idleTimeout;
    @ConfigField(path = "pool.max-lifetime") private long maxLifetime;
    @ConfigField(path = "pool.connection-timeout") private long connectionTimeout;
    @ConfigField private long fetchTimeout;

    public DatabaseConfigurationSettings() {
        // The same values as the SQLite preset; credentials are only read by the server types.
        type = "SQLITE";
        address = "localhost";
        name = "phoenixduels";
        port = 3306;
        username = "root";
        password = "";
        tablePrefix = "";
        maximumPoolSize = 10;
        minimumIdle = 5;
        idleTimeout = 300000L;
        maxLifetime = 1700000L;
        connectionTimeout = 30000L;
        fetchTimeout = 5000L;
    }
}
