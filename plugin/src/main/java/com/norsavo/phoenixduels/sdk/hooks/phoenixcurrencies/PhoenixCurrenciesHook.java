package com.norsavo.phoenixduels.sdk.hooks.phoenixcurrencies;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

/**
 * Marks PhoenixCurrencies as hooked; it holds no state and calls nothing yet.
 */
public class PhoenixCurrenciesHook extends ServerHook {

    PhoenixCurrenciesHook() {
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
    }

    @Override
    public void unload() {
    }

    @Override
    public void reload() {
    }
}
