/* Stand-in for CraftBukkit's CraftItemDisplay (1.19.4+): a display entity showing an item. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;

public class CraftItemDisplay extends CraftDisplay implements ItemDisplay {
    private ItemStack item = new ItemStack(Material.AIR);

    public CraftItemDisplay(CraftServer server, Location location) { super(server, location); }

    @Override public ItemStack getItemStack() { return item.clone(); }
    @Override public void setItemStack(ItemStack item) { this.item = item == null ? new ItemStack(Material.AIR) : item.clone(); }
    @Override public EntityType getType() { return EntityType.ITEM_DISPLAY; }
}
