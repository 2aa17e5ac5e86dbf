/*
 * Provides the WorldEdit hook, available when a plugin named WORLDEDIT or FAST_ASYNC_WORLDEDIT is
 * loaded and enabled when either is enabled. It creates a WorldEditHookImpl linked back to this
 * provider and runs silently.
 */
package com.norsavo.phoenixduels.sdk.hooks.worldedit;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;

public class WorldEditHookProvider extends AbstractHookProvider {
    static final String WORLDEDIT = "WorldEdit";
    /**
     * Also read by WorldEditHookImpl.init to decide isAsyncAllowed.
     */
    static final String FAST_ASYNC_WORLDEDIT = "FastAsyncWorldEdit";

    public WorldEditHookProvider() {
        super(WorldEditHookProvider.WORLDEDIT);
        setDescription("If you want to support arena regen in this plugin install it.");
        setUrl("https://www.spigotmc.org/resources/fastasyncworldedit.13932/");
        setSilent(true);
    }

    @Override
    public boolean isAvailable() {
        PluginManager pluginManager = Bukkit.getPluginManager();
        // Only checks that either plugin is loaded; isEnabled separately requires it to be
        // enabled.
        return pluginManager.getPlugin(WorldEditHookProvider.WORLDEDIT) != null
        || pluginManager.getPlugin(WorldEditHookProvider.FAST_ASYNC_WORLDEDIT) != null;
    }

    @Override
    public boolean isEnabled() {
        PluginManager pluginManager = Bukkit.getPluginManager();
        return pluginManager.isPluginEnabled(WorldEditHookProvider.WORLDEDIT)
        || pluginManager.isPluginEnabled(WorldEditHookProvider.FAST_ASYNC_WORLDEDIT);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        WorldEditHookImpl hook = new WorldEditHookImpl();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
