// Stand-in for Bukkit's org.bukkit.inventory.PlayerInventory (1.8.8 shape): 36 storage slots (0-8 the hotbar)
// and 4 armour slots (36 boots .. 39 helmet), the held slot, and the later off-hand getter (1.8 has no off hand).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {

    ItemStack[] getArmorContents();

    void setArmorContents(ItemStack[] items);

    ItemStack getChestplate();

    void setHelmet(ItemStack helmet);

    void setChestplate(ItemStack chestplate);

    void setLeggings(ItemStack leggings);

    void setBoots(ItemStack boots);

    ItemStack getItemInHand();

    void setItemInHand(ItemStack stack);

    ItemStack getItemInOffHand();

    int getHeldItemSlot();

    @Override
    HumanEntity getHolder();
}
