package com.norsavo.phoenixduels;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * A bare ServerPlugin over a bare JavaPlugin host, for the tests of the platform and library layers.
 */
public class TestServerPlugin extends ServerPlugin {

    /** The JavaPlugin that the stand-in server loads, which the ServerPlugin wraps. */
    public static class Host extends JavaPlugin {
    }

    public TestServerPlugin(JavaPlugin original) throws Exception {
        super(original);
    }

    @Override public void onInit() {}
    @Override public void onLoad() {}
    @Override public void onUnload() {}
    @Override public void onReload() {}
    @Override public boolean isDebugEnabled() { return false; }
}
