/*
 * Declares the hook for the plugin named Nexo. It counts as compatible when Nexo's item API class
 * can be loaded, and each new hook is bound to this provider.
 */
package com.norsavo.phoenixduels.sdk.hooks.nexo;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

/**
 * Provides the Nexo hook for the plugin named "Nexo": its items and blocks become "nexo:id".
 */
public class NexoHookProvider extends PluginHookProvider {

    public NexoHookProvider() {
        super("Nexo");
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        try {
            // A LinkageError is treated like a missing class, so an item API that fails to link
            // makes the hook incompatible.
            Class.forName("com.nexomc.nexo.api.NexoItems");
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    @Override
    public ServerHook createHook() {
        NexoHook hook = new NexoHook();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
