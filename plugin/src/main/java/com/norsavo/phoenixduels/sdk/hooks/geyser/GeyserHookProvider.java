package com.norsavo.phoenixduels.sdk.hooks.geyser;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

/**
 * Provides the Bedrock hook for Geyser running on this server ("Geyser-Spigot"), for setups without
 * Floodgate. Geyser 2 is needed, the first version with the org.geysermc.geyser.api package.
 */
public class GeyserHookProvider extends PluginHookProvider {

    public GeyserHookProvider() {
        super("Geyser-Spigot");
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        try {
            Class.forName("org.geysermc.geyser.api.GeyserApi");
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    @Override
    public ServerHook createHook() {
        GeyserHook hook = new GeyserHook();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
