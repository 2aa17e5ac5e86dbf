package com.norsavo.phoenixduels.limbo;

import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;

/**
 * Player inventory helpers of the match and the kit editor.
 */
public final class InventoryUtil {

    private InventoryUtil() {
    }

    /**
     * The inventory by slot index as PlayerInventory#setItem takes it: 0-35 storage, 36-39 armour
     * (boots first), then the off hand where the server has one.
     */
    public static ItemStack[] getPlayerInventory(PlayerInventory inventory) {
        ItemStack[] contents = inventory.getContents();
        if (contents.length >= 40) return contents.clone();
        ItemStack[] armor = inventory.getArmorContents();
        ItemStack[] all = Arrays.copyOf(contents, 36 + armor.length);
        System.arraycopy(armor, 0, all, 36, armor.length);
        return all;
    }

    /** Drops everything the player carries, armour too, where it stands, and empties its inventory. */
    public static void dropPlayerContents(Player player) {
        Location location = player.getLocation();
        for (ItemStack item : getPlayerInventory(player.getInventory())) {
            if (item != null && item.getType() != Material.AIR) location.getWorld().dropItemNaturally(location, item);
        }
        player.getInventory().clear();
        player.getInventory().setArmorContents(new ItemStack[4]);
    }

    public static void clearPlayerActivePotions(Player player) {
        for (PotionEffect effect : player.getActivePotionEffects()) {
            player.removePotionEffect(effect.getType());
        }
    }
}
