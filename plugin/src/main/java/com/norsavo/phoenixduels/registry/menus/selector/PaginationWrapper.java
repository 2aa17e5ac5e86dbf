package com.norsavo.phoenixduels.registry.menus.selector;

import com.norsavo.phoenixduels.lib.common.utils.inventory.CustomInventory;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Holder of one open option menu: it remembers which page the viewer is on (from 1) and which menu
 * drew the inventory.
 */
public class PaginationWrapper implements InventoryHolder {

    @Getter
    private final CustomInventory menu;

    @Getter
    @Setter
    private int currentPage = 1;

    public PaginationWrapper(CustomInventory menu) {
        this.menu = menu;
    }

    /**
     * The inventory created with this holder, found among the open inventories; null once it is
     * closed.
     */
    @Override
    public Inventory getInventory() {
        return Bukkit.getOnlinePlayers().stream()
                .map(player -> player.getOpenInventory().getTopInventory())
                .filter(inventory -> inventory.getHolder() == this)
                .findFirst().orElse(null);
    }
}
