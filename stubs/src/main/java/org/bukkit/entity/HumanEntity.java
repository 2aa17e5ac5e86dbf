/* Stand-in for Bukkit's org.bukkit.entity.HumanEntity (1.8.8 API shape, plus dropItem as newer Bukkit has it). */
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permissible;

/**
 * Declares part of Bukkit's HumanEntity; getEnderChest and sleep methods, among others, are
 * absent.
 */
public interface HumanEntity extends LivingEntity, InventoryHolder, Permissible {
    String getName();
    PlayerInventory getInventory();
    InventoryView getOpenInventory();
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
    ItemStack getItemInHand();
    void setItemInHand(ItemStack item);
    ItemStack getItemOnCursor();
    void setItemOnCursor(ItemStack item);
    GameMode getGameMode();
    void setGameMode(GameMode mode);
    boolean dropItem(boolean dropAll);
}
