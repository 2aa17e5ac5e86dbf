// Stand-in for CraftBukkit's CraftInventory (v1_8_R3): an inventory of item slots kept in memory. As on a real
// server, setItem stores a copy and getItem returns the stored stack itself (changes to it change the slot);
// an empty slot reads as null.
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory {

    private final ItemStack[] slots;
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private int maxStackSize = 64;

    public CraftInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        if (type == null) throw new IllegalArgumentException("Inventory type cannot be null");
        this.holder = holder;
        this.type = type;
        this.slots = new ItemStack[size];
        this.title = title == null ? type.getDefaultTitle() : title;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public int getMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        // Null items are not rejected here, unlike CraftBukkit, which throws
        // IllegalArgumentException before adding anything. In this stub a null item is put in the
        // leftover map when no slot is free, or else fails with a NullPointerException on
        // getAmount.
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            while (true) {
                int partial = firstPartial(item);
                if (partial == -1) {
                    int free = firstEmpty();
                    if (free == -1) {
                        leftover.put(i, item);
                        break;
                    }
                    if (item.getAmount() <= maxStackSize) {
                        setItem(free, item);
                        break;
                    }
                    ItemStack stack = item.clone();
                    stack.setAmount(maxStackSize);
                    setItem(free, stack);
                    item.setAmount(item.getAmount() - maxStackSize);
                } else {
                    ItemStack partialItem = getItem(partial);
                    int total = item.getAmount() + partialItem.getAmount();
                    int max = partialItem.getMaxStackSize();
                    if (total <= max) {
                        partialItem.setAmount(total);
                        break;
                    }
                    partialItem.setAmount(max);
                    item.setAmount(total - max);
                }
            }
        }
        return leftover;
    }

    private int firstPartial(ItemStack item) {
        if (item == null) return -1;
        for (int i = 0; i < getSize(); i++) {
            ItemStack slot = slots[i];
            if (slot != null && slot.getAmount() < slot.getMaxStackSize() && slot.isSimilar(item)) return i;
        }
        return -1;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int toDelete = item.getAmount();
            while (toDelete > 0) {
                int first = firstSimilar(item);
                if (first == -1) {
                    item.setAmount(toDelete);
                    leftover.put(i, item);
                    break;
                }
                ItemStack stack = getItem(first);
                if (stack.getAmount() <= toDelete) {
                    toDelete -= stack.getAmount();
                    clear(first);
                } else {
                    stack.setAmount(stack.getAmount() - toDelete);
                    toDelete = 0;
                }
            }
        }
        return leftover;
    }

    private int firstSimilar(ItemStack item) {
        for (int i = 0; i < getSize(); i++) if (slots[i] != null && slots[i].isSimilar(item)) return i;
        return -1;
    }

    @Override
    public ItemStack[] getContents() {
        return Arrays.copyOf(slots, getSize());
    }

    @Override
    public void setContents(ItemStack[] items) {
        if (items.length > getSize()) throw new IllegalArgumentException("Invalid inventory size; expected " + getSize() + " or less");
        for (int i = 0; i < getSize(); i++) setItem(i, i < items.length ? items[i] : null);
    }

    @Override
    public boolean contains(Material material) {
        return first(material) != -1;
    }

    @Override
    public boolean contains(ItemStack item) {
        return item != null && first(item) != -1;
    }

    @Override
    public int first(Material material) {
        for (int i = 0; i < getSize(); i++) if (slots[i] != null && slots[i].getType() == material) return i;
        return -1;
    }

    @Override
    public int first(ItemStack item) {
        // A null item throws NullPointerException in this stub, whereas CraftBukkit returns -1 for
        // it.
        for (int i = 0; i < getSize(); i++) if (item.equals(slots[i])) return i;
        return -1;
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < getSize(); i++) if (slots[i] == null) return i;
        return -1;
    }

    @Override
    public void remove(Material material) {
        for (int i = 0; i < getSize(); i++) if (slots[i] != null && slots[i].getType() == material) clear(i);
    }

    @Override
    public void remove(ItemStack item) {
        for (int i = 0; i < getSize(); i++) if (slots[i] != null && slots[i].equals(item)) clear(i);
    }

    @Override
    public void clear(int index) {
        setItem(index, null);
    }

    @Override
    public void clear() {
        for (int i = 0; i < getSize(); i++) clear(i);
    }

    /** The online players whose open view shows this inventory. */
    @Override
    public List<HumanEntity> getViewers() {
        List<HumanEntity> viewers = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            InventoryView view = player.getOpenInventory();
            if (view != null && (view.getTopInventory() == this || view.getBottomInventory() == this)) viewers.add(player);
        }
        return viewers;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ListIterator<ItemStack> iterator() {
        return new AbstractList<ItemStack>() {
            @Override
            public ItemStack get(int index) {
                return getItem(index);
            }

            @Override
            public ItemStack set(int index, ItemStack item) {
                ItemStack old = getItem(index);
                setItem(index, item);
                return old;
            }

            @Override
            public int size() {
                return getSize();
            }
        }.listIterator();
    }
}
