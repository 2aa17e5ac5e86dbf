package com.norsavo.phoenixduels.sdk.hooks.floodgate;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

/**
 * Provides the Bedrock hook for Floodgate, whose plugin is named "floodgate". Floodgate 2 is
 * needed, the first version with the org.geysermc.floodgate.api package.
 */
public class FloodgateHookProvider extends PluginHookProvider {

    public FloodgateHookProvider() {
        super("floodgate");
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        try {
            Class.forName("org.geysermc.floodgate.api.FloodgateApi");
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    @Override
    public ServerHook createHook() {
        FloodgateHook hook = new FloodgateHook();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
