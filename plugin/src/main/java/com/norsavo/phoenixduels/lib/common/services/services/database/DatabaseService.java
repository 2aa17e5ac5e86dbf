package com.norsavo.phoenixduels.lib.common.services.services.database;

import com.norsavo.phoenixduels.sdk.api.config.DatabaseConfiguration;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

/**
 * Opens database connection pools. The caller owns each provider and closes it.
 */
public class DatabaseService {

    /** An SQLite database is the file {@code <name>.db} in the plugin's data folder. */
    public DatabaseProvider createProvider(ServerPlugin plugin, DatabaseConfiguration configuration) {
        return new DatabaseProvider(plugin.getDataFolder(), configuration);
    }
}
