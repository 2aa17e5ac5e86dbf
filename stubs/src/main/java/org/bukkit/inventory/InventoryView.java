// Stand-in for Bukkit's org.bukkit.inventory.InventoryView (1.8.8 abstract class): the pair of inventories a player
// has open (a top one and their own below), addressed by "raw" slot numbers as the client counts them.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;

public abstract class InventoryView {

    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract InventoryType getType();

    public void setItem(int slot, ItemStack item) {
        if (slot == OUTSIDE) {
            if (item != null) getPlayer().getWorld().dropItemNaturally(getPlayer().getLocation(), item);
        } else if (slot < getTopInventory().getSize()) {
            getTopInventory().setItem(convertSlot(slot), item);
        } else {
            getBottomInventory().setItem(convertSlot(slot), item);
        }
    }

    public ItemStack getItem(int slot) {
        if (slot == OUTSIDE) return null;
        if (slot < getTopInventory().getSize()) return getTopInventory().getItem(convertSlot(slot));
        return getBottomInventory().getItem(convertSlot(slot));
    }

    public final void setCursor(ItemStack item) {
        getPlayer().setItemOnCursor(item);
    }

    public final ItemStack getCursor() {
        return getPlayer().getItemOnCursor();
    }

    /** Raw slot to the index in its own inventory; for the player's inventory, raw slots past the top one run
     *  over the storage rows (9-35), then the hotbar (0-8); the player's own view (CRAFTING) shows armour first. */
    public final int convertSlot(int rawSlot) {
        int numInTop = getTopInventory().getSize();
        if (rawSlot < numInTop) return rawSlot;
        int slot = rawSlot - numInTop;
        if (getType() == InventoryType.CRAFTING) {
            if (slot < 4) return 39 - slot;
            slot -= 4;
        }
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    public final SlotType getSlotType(int slot) {
        if (slot < 0) return SlotType.OUTSIDE;
        if (slot < getTopInventory().getSize()) {
            switch (getType()) {
                case FURNACE:
                    return slot == 2 ? SlotType.RESULT : slot == 1 ? SlotType.FUEL : SlotType.CRAFTING;
                case BREWING:
                    return slot == 3 ? SlotType.FUEL : SlotType.CRAFTING;
                case WORKBENCH:
                case CRAFTING:
                    return slot == 0 ? SlotType.RESULT : SlotType.CRAFTING;
                case ANVIL:
                case MERCHANT:
                    return slot == 2 ? SlotType.RESULT : SlotType.CRAFTING;
                case ENCHANTING:
                case BEACON:
                    return SlotType.CRAFTING;
                default:
                    return SlotType.CONTAINER;
            }
        }
        if (getType() == InventoryType.CRAFTING) {
            if (slot < 9) return SlotType.ARMOR;
            return slot > 35 ? SlotType.QUICKBAR : SlotType.CONTAINER;
        }
        return slot >= countSlots() - 9 ? SlotType.QUICKBAR : SlotType.CONTAINER;
    }

    public final void close() {
        getPlayer().closeInventory();
    }

    public final int countSlots() {
        return getTopInventory().getSize() + getBottomInventory().getSize();
    }

    public final String getTitle() {
        return getTopInventory().getTitle();
    }
}
