package com.norsavo.phoenixduels.sdk.hooks.vault;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

/**
 * Provides the Vault economy hook for the plugin named "Vault"; money bets and rewards need it.
 */
public class VaultHookProvider extends PluginHookProvider {

    public VaultHookProvider() {
        super("Vault");
        setDescription("It is needed for money bets and rewards.");
        setUrl("https://www.spigotmc.org/resources/vault.34315/");
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        VaultHook hook = new VaultHook();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
