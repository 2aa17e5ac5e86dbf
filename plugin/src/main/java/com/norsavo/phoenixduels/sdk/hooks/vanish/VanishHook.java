package com.norsavo.phoenixduels.sdk.hooks.vanish;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import org.bukkit.entity.Player;

/**
 * A hook into a vanish plugin. Matches unvanish players at round start, storing their back location
 * first while they are still vanished.
 */
public abstract class VanishHook extends ServerHook {

    public abstract boolean isVanished(Player player);

    /** Stores the player's current location as the vanish plugin's back location, if it keeps one. */
    public abstract void trySetBackLocation(Player player);

    public abstract void unvanish(Player player);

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
        unload();
        load();
    }
}
