package com.norsavo.phoenixduels.sdk.platforms.server.hooks;

import org.bukkit.Bukkit;

/**
 * A provider for a hook into the Bukkit plugin of the given name: available when the plugin is
 * installed, enabled when it is enabled.
 */
public abstract class PluginHookProvider extends AbstractHookProvider {

    protected PluginHookProvider(String pluginName) {
        super(pluginName);
    }

    @Override
    public boolean isAvailable() {
        return Bukkit.getPluginManager().getPlugin(getName()) != null;
    }

    @Override
    public boolean isEnabled() {
        return Bukkit.getPluginManager().isPluginEnabled(getName());
    }
}
