package com.norsavo.phoenixduels.sdk.api.config;

/**
 * The settings every plugin of the platform has.
 */
public interface PluginConfiguration {

    DatabaseConfiguration getDatabase();
}
