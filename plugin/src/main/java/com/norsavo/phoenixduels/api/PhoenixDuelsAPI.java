package com.norsavo.phoenixduels.api;

/**
 * Static access to the running duels plug-in for other plug-ins. Set once when the plug-in is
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
     * The running plug-in, or null before it was built.
     */
    public static DuelsPlugin getPlugin() {
        return plugin;
    }
}
