/*
 * Answers vanish questions by looking up the player's Essentials user on each call. The Essentials
 * plugin is fetched in load and dropped in unload; while it is unset, every method does nothing,
 * and isVanished reports false.
 */
package com.norsavo.phoenixduels.sdk.hooks.essentials;

import com.earth2me.essentials.Essentials;
import com.earth2me.essentials.User;
import com.norsavo.phoenixduels.sdk.hooks.vanish.VanishHook;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Vanish through the Essentials user data: /vanish state and the /back location.
 */
public class EssentialsHook extends VanishHook {
    private Essentials essentials;

    EssentialsHook() {
    }

    @Override
    public void load() {
        // If no plugin named Essentials is registered, Bukkit returns null and the field stays
        // null. The cast assumes that a plugin under that name is the Essentials class.
        essentials = (Essentials) Bukkit.getPluginManager().getPlugin("Essentials");
    }

    @Override
    public void unload() {
        essentials = null;
    }

    /** Null when Essentials is gone or does not know the player. */
    private User user(Player player) {
        return essentials == null ? null : essentials.getUser(player);
    }

    @Override
    public boolean isVanished(Player player) {
        User user = user(player);
        // A player with no Essentials user counts as not vanished.
        return user != null && user.isVanished();
    }

    @Override
    public void trySetBackLocation(Player player) {
        User user = user(player);
        if (user != null) {
            user.setLastLocation();
        }
    }

    @Override
    public void unvanish(Player player) {
        User user = user(player);
        if (user != null) {
            user.setVanished(false);
        }
    }
}
