package com.norsavo.phoenixduels.api;

/**
 * Static access to the running duels plugin for other plugins. Set once when the plugin is
 * built.
 */
public final class PhoenixDuelsAPI {

    private static DuelsPlugin plugin;

    private PhoenixDuelsAPI() {
    }

    public static void setPluginInstance(DuelsPlugin instance) {
        plugin = instance;
    }

    /**
     * The running plugin, or null before it was built.
     */
    public static DuelsPlugin getPlugin() {
        return plugin;
    }
}
