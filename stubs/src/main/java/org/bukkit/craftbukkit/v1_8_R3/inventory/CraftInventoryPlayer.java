// Stand-in for CraftBukkit's CraftInventoryPlayer (v1_8_R3): 36 storage slots (0-8 the hotbar) and 4 armour slots
// (36 boots, 37 leggings, 38 chestplate, 39 helmet); getSize() is 36 as on 1.8, so contents, clear() and
// firstEmpty() cover the storage only. It also holds the item on the cursor ("carried", as in the server's
// own player inventory), which HumanEntity.getItemOnCursor/setItemOnCursor read and write.
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {

    private final HumanEntity owner;
    private int heldItemSlot;
    private ItemStack carried;

    public CraftInventoryPlayer(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, 40, "container.inventory");
        this.owner = owner;
    }

    @Override
    public int getSize() {
        return super.getSize() - 4;
    }

    @Override
    public ItemStack[] getArmorContents() {
        ItemStack[] armor = new ItemStack[4];
        for (int i = 0; i < 4; i++) armor[i] = orAir(getItem(36 + i));
        return armor;
    }

    @Override
    public void setArmorContents(ItemStack[] items) {
        if (items == null) items = new ItemStack[4];
        if (items.length > 4) throw new IllegalArgumentException("Invalid inventory size; expected 4 or less");
        for (int i = 0; i < 4; i++) setItem(36 + i, i < items.length ? items[i] : null);
    }

    @Override
    public ItemStack getChestplate() {
        return getItem(38);
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        setItem(39, helmet);
    }

    @Override
    public void setChestplate(ItemStack chestplate) {
        setItem(38, chestplate);
    }

    @Override
    public void setLeggings(ItemStack leggings) {
        setItem(37, leggings);
    }

    @Override
    public void setBoots(ItemStack boots) {
        setItem(36, boots);
    }

    @Override
    public ItemStack getItemInHand() {
        return orAir(getItem(heldItemSlot));
    }

    @Override
    public void setItemInHand(ItemStack stack) {
        setItem(heldItemSlot, stack);
    }

    /** 1.8 has no off hand: always an empty (AIR) stack. */
    @Override
    public ItemStack getItemInOffHand() {
        return new ItemStack(Material.AIR, 0);
    }

    @Override
    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    @Override
    public HumanEntity getHolder() {
        return owner;
    }

    /** The item on the cursor (an empty AIR stack when there is none). */
    public ItemStack getCarried() {
        return orAir(carried);
    }

    public void setCarried(ItemStack item) {
        carried = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }
}
