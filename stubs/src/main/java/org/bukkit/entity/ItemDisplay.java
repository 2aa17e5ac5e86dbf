/* Stand-in for Bukkit's org.bukkit.entity.ItemDisplay (1.19.4+ API). */
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ItemDisplay extends Display {
    ItemStack getItemStack();
    void setItemStack(ItemStack item);
}
