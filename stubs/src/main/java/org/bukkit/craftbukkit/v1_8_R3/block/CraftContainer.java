/* Stand-in for CraftBukkit's container block states (chest, furnace, hopper, ...): a block state with an inventory.
   Placed, it reaches the block's live inventory, which the world keeps while the block keeps its type. */
package org.bukkit.craftbukkit.v1_8_R3.block;

import java.util.Locale;
import org.bukkit.Material;
import org.bukkit.block.Container;
import org.bukkit.craftbukkit.v1_8_R3.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventory;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class CraftContainer extends CraftBlockState implements Container {
    private Inventory snapshot;

    CraftContainer(CraftBlock block) {
        super(block);
        this.snapshot = copy(getInventory());
    }

    CraftContainer(CraftBlockData data) {
        super(data);
    }

    /** The inventory of a block of this type: its kind, size and title as a 1.8 server has them. */
    public static Inventory newInventory(Container holder, Material type) {
        String name = type.name().toUpperCase(Locale.ROOT);
        return switch (name) {
            case "FURNACE", "BURNING_FURNACE", "BLAST_FURNACE", "SMOKER" -> new CraftInventory(holder, InventoryType.FURNACE, 3, "Furnace");
            case "HOPPER" -> new CraftInventory(holder, InventoryType.HOPPER, 5, "Item Hopper");
            case "DISPENSER" -> new CraftInventory(holder, InventoryType.DISPENSER, 9, "Dispenser");
            case "DROPPER" -> new CraftInventory(holder, InventoryType.DROPPER, 9, "Dropper");
            case "BREWING_STAND" -> new CraftInventory(holder, InventoryType.BREWING, 4, "Brewing Stand");
            default -> new CraftInventory(holder, InventoryType.CHEST, 27, "Chest");
        };
    }

    private Inventory copy(Inventory inventory) {
        Inventory copy = newInventory(this, getType());
        copy.setContents(inventory.getContents());
        return copy;
    }

    @Override
    public Inventory getInventory() {
        if (!isPlaced()) return getSnapshotInventory();
        CraftBlock block = placed();
        return block.getWorld().getTileInventory(block.getX(), block.getY(), block.getZ(), this);
    }

    @Override
    public Inventory getSnapshotInventory() {
        if (snapshot == null) snapshot = newInventory(this, getType());
        return snapshot;
    }

    /** Also writes the snapshot inventory back, as CraftBukkit does for tile entities. */
    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        if (!super.update(force, applyPhysics)) return false;
        if (isPlaced() && snapshot != null && isContainer(getType())) getInventory().setContents(snapshot.getContents());
        return true;
    }
}
