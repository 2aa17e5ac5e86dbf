// Stand-in for Bukkit's org.bukkit.inventory.ItemFlag: the tooltip parts an item can hide (1.8.8 set).
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ATTRIBUTES, HIDE_UNBREAKABLE, HIDE_DESTROYS, HIDE_PLACED_ON, HIDE_POTION_EFFECTS
}
