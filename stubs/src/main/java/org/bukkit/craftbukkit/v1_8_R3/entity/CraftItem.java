/* Stand-in for CraftBukkit's CraftItem: an item stack lying in the world, with a pickup delay that counts down with the
   ticks; it despawns after five minutes, as on a server. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftItem extends CraftEntity implements Item {
    private ItemStack stack;
    private int pickupDelay;

    public CraftItem(CraftServer server, Location location, ItemStack stack) {
        super(server, UUID.randomUUID(), location);
        this.stack = stack.clone();
    }

    @Override public ItemStack getItemStack() { return stack.clone(); }

    @Override
    public void setItemStack(ItemStack stack) {
        if (stack == null) throw new IllegalArgumentException("stack cannot be null");
        this.stack = stack.clone();
    }

    @Override public int getPickupDelay() { return pickupDelay; }
    @Override public void setPickupDelay(int delay) { pickupDelay = Math.min(delay, Short.MAX_VALUE); }
    @Override public EntityType getType() { return EntityType.DROPPED_ITEM; }
    @Override public double getWidth() { return 0.25; }
    @Override public double getHeight() { return 0.25; }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) pickupDelay--;
        if (getTicksLived() >= 6000) remove();
    }

    @Override public String toString() { return "CraftItem{id=" + getEntityId() + ", stack=" + stack + '}'; }
}
