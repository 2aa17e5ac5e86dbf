package com.norsavo.phoenixduels.sdk.api.plugin;

import com.norsavo.phoenixduels.sdk.platforms.server.commands.ServerCommandManager;
import com.norsavo.phoenixduels.sdk.platforms.server.components.ServerLogger;
import com.norsavo.phoenixduels.sdk.platforms.server.components.ServerScheduler;
import com.norsavo.phoenixduels.sdk.platforms.server.configuration.ServerConfigurationProvider;

import java.io.File;
import java.io.InputStream;

/**
 * A plugin of the platform: its files, its lifecycle and the services it offers.
 */
public interface Plugin {

    String getName();

    File getDataFolder();

    /** A resource bundled in the plugin's jar, or null. */
    InputStream getResource(String filename);

    void init() throws Exception;

    void load() throws Exception;

    void unload() throws Exception;

    void reload() throws Exception;

    boolean isEnabled();

    ServerCommandManager getCommandManager();

    ServerScheduler getScheduler();

    ServerLogger getLogger();

    ServerConfigurationProvider getConfigurationProvider();
}
