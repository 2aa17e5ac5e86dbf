/*
 * Declares the Essentials vanish hook. It counts as compatible only when the Essentials main class
 * can be loaded, and each hook it creates is bound to this provider before it is returned.
 */
package com.norsavo.phoenixduels.sdk.hooks.essentials;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

/**
 * Provides the vanish hook for EssentialsX. While Essentials is installed, the metadata vanish
 * provider stands down.
 */
public class EssentialsHookProvider extends PluginHookProvider {

    public EssentialsHookProvider() {
        super("Essentials");
        setDescription("Vanished players are made visible when their match starts.");
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        try {
            // LinkageError is caught as well as a missing class, so a class that is present but
            // fails to link makes the hook incompatible instead of throwing.
            Class.forName("com.earth2me.essentials.Essentials");
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    @Override
    public ServerHook createHook() {
        EssentialsHook hook = new EssentialsHook();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
