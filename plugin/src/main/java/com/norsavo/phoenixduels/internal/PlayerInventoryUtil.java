package com.norsavo.phoenixduels.internal;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;

/**
 * Whole-inventory helpers, in the kit order: 36 storage slots (0-8 the hotbar), the 4 armour slots
 * (boots first) and the off hand, 41 in all.
 */
public final class PlayerInventoryUtil {

    private PlayerInventoryUtil() {
    }

    /**
     * The 41 kit slots of the inventory; empty slots are null.
     */
    public static ItemStack[] getPlayerInventory(PlayerInventory inventory) {
        ItemStack[] items = new ItemStack[41];
        for (int i = 0; i < 36; i++) items[i] = orNull(inventory.getItem(i));
        ItemStack[] armor = inventory.getArmorContents();
        for (int i = 0; i < 4 && i < armor.length; i++) items[36 + i] = orNull(armor[i]);
        items[40] = orNull(inventory.getItemInOffHand());
        return items;
    }

    /**
     * Empties the storage, armour, off hand and cursor.
     */
    public static void clearPlayerInventory(Player player) {
        PlayerInventory inventory = player.getInventory();
        inventory.clear();
        inventory.setArmorContents(new ItemStack[4]);
        if (inventory.getItemInOffHand() != null && inventory.getItemInOffHand().getType() != Material.AIR)
            inventory.setItem(40, null);
        player.setItemOnCursor(null);
    }

    /** Drops everything the player carries where it stands, and empties its inventory. */
    public static void dropPlayerContents(Player player) {
        for (ItemStack item : getPlayerInventory(player.getInventory()))
            if (item != null) player.getWorld().dropItemNaturally(player.getLocation(), item);
        clearPlayerInventory(player);
    }

    public static void clearPlayerActivePotions(Player player) {
        for (PotionEffect effect : player.getActivePotionEffects()) player.removePotionEffect(effect.getType());
    }

    private static ItemStack orNull(ItemStack item) {
        return item == null || item.getType() == Material.AIR ? null : item;
    }
}
