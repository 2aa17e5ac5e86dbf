package com.norsavo.phoenixduels.sdk.hooks.phoenixcurrencies;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

/**
 * Provides the hook for the PhoenixCurrencies plugin. Nothing in this plugin uses currencies yet,
 * so the hook only records that the plugin is there.
 */
public class PhoenixCurrenciesHookProvider extends PluginHookProvider {

    public PhoenixCurrenciesHookProvider() {
        super("PhoenixCurrencies");
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        PhoenixCurrenciesHook hook = new PhoenixCurrenciesHook();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
