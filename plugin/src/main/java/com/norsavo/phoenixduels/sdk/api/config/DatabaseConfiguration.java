/*
 * Describes the settings of a database connection and its pool: type, address, name, port,
 * credentials, table prefix, pool sizes and timeouts. The static sqlite() builds a new anonymous
 * instance with fixed values on each call, for use where only a local SQLite setup is needed.
 */
package com.norsavo.phoenixduels.sdk.api.config;

import com.norsavo.phoenixduels.sdk.api.exceptions.NotImplementedException;

public interface DatabaseConfiguration {

    /**
     * A type name such as the "SQLITE" returned by sqlite().
     */
    String getType();

    String getAddress();

    String getName();

    int getPort();

    String getUsername();

    String getPassword();

    String getTablePrefix();

    int getMaximumPoolSize();

    int getMinimumIdle();

    long getIdleTimeout();

    long getMaxLifetime();

    long getConnectionTimeout();

    long getFetchTimeout();

    // utils
    static DatabaseConfiguration sqlite() {
        // Returns type SQLITE with fixed pool and timeout values and an empty table prefix.
        return (new DatabaseConfiguration() {
            @Override
            public String getType() {
                return "SQLITE";
            }

            @Override
            public String getAddress() {
                return "localhost";
            }

            @Override
            public String getName() {
                return "phoenixtest_db";
            }

            @Override
            public int getPort() {
                return 3306;
            }

            @Override
            public String getUsername() {
                // Credentials throw NotImplementedException, so code using this configuration must
                // not ask for the username or password.
                throw new NotImplementedException();
            }

            @Override
            public String getPassword() {
                throw new NotImplementedException();
            }

            @Override
            public String getTablePrefix() {
                return "";
            }

            @Override
            public int getMaximumPoolSize() {
                return 10;
            }

            @Override
            public int getMinimumIdle() {
                return 5;
            }

            @Override
            public long getIdleTimeout() {
                return 300000L;
            }

            @Override
            public long getMaxLifetime() {
                return 1700000L;
            }

            @Override
            public long getConnectionTimeout() {
                return 30000L;
            }

            @Override
            public long getFetchTimeout() {
                return 5000L;
            }
        });
    }
}
