/*
 * Registers the PhoenixPack hook under the shared PhoenixPackHook.PLUGIN name, silent and always
 * compatible, with enabling tied to isAvailable(); createHook builds a fresh PhoenixPackHook and
 * links it back to this provider through unsafe().
 */
package com.norsavo.phoenixduels.sdk.hooks.phoenixpack;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

/**
 * Provides the PhoenixPack hook; it is only enabled when PhoenixPack is available.
 */
public class PhoenixPackHookProvider extends PluginHookProvider {

    public PhoenixPackHookProvider() {
        super(PhoenixPackHook.PLUGIN);
        setSilent(true);
    }

    @Override
    public boolean isEnabled() {
        return isAvailable();
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        PhoenixPackHook hook = new PhoenixPackHook();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
