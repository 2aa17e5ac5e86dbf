package com.norsavo.phoenixduels.sdk.hooks.vanish;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;

/**
 * Vanish through the "vanished" metadata that PremiumVanish, SuperVanish, VanishNoPacket, CMI and
 * others set on vanished players. Those plugins keep no back location that could be reached here.
 */
public class MetadataVanishHook extends VanishHook {
    static final String KEY = "vanished";

    MetadataVanishHook() {
    }

    @Override
    public boolean isVanished(Player player) {
        for (MetadataValue value : player.getMetadata(KEY)) {
            if (value.asBoolean()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void trySetBackLocation(Player player) {
        // The metadata convention has no back location.
    }

    /**
     * The metadata belongs to the vanish plugin, so only what it did to the others' view is undone:
     * every online player is shown the player again.
     */
    @Override
    public void unvanish(Player player) {
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other != player) {
                other.showPlayer(player);
            }
        }
    }
}
