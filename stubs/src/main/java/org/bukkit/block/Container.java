/* Stand-in for Bukkit's org.bukkit.block.Container (1.13+ API): a block state with an inventory. */
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public interface Container extends BlockState, InventoryHolder {
    Inventory getSnapshotInventory();
}
