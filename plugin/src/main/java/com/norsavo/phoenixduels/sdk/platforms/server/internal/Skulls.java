/*
 * Builds a player head item under either the new or the old material name, then sets its owner
 * with whichever SkullMeta method the server provides.
 */
package com.norsavo.phoenixduels.sdk.platforms.server.internal;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Player heads across server versions: PLAYER_HEAD from 1.13 on, the skull item with data 3
 * before.
 */
public final class Skulls {

    private Skulls() {
    }

    @SuppressWarnings("deprecation")
    public static ItemStack getPlayerHead(OfflinePlayer player) {
        // matchMaterial returns null for an unknown name, which selects the older material below.
        Material modern = Material.matchMaterial("PLAYER_HEAD");
        ItemStack head = modern != null ? new ItemStack(modern) : new ItemStack(Material.matchMaterial("SKULL_ITEM"), 1, (short) 3);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        // With a null player, or an item that has no meta, the head is returned without an owner.
        if (meta != null && player != null) {
            try {
                meta.setOwningPlayer(player);
            } catch (NoSuchMethodError e) {
                meta.setOwner(player.getName());
            }
            // getItemMeta hands out a copy, so the edited meta must be set back on the item for
            // the owner to stick.
            head.setItemMeta(meta);
        }
        return head;
    }
}
