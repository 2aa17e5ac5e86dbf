/*
 * Registers the ItemsAdder integration by plugin name, marks it silent and always reports it
 * compatible; createHook builds an ItemsAdderProvider and links it back to this provider through
 * unsafe().
 */
package com.norsavo.phoenixduels.sdk.hooks.itemsadder;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

public class ItemsAdderHookProvider extends PluginHookProvider {

    public ItemsAdderHookProvider() {
        super("ItemsAdder");
        setSilent(true);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        ItemsAdderProvider hook = new ItemsAdderProvider();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
