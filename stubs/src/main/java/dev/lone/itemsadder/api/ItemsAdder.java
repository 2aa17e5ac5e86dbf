// Stand-in for ItemsAdder's dev.lone.itemsadder.api.ItemsAdder: the items of the ItemsAdder stand-in.
package dev.lone.itemsadder.api;

import org.bukkit.inventory.ItemStack;

public final class ItemsAdder {

    private ItemsAdder() {
    }

    public static boolean areItemsLoaded() {
        return dev.lone.itemsadder.main.ItemsAdder.isLoaded();
    }

    /** Null when no item has the namespaced id. */
    public static ItemStack getCustomItem(String namespacedId) {
        return dev.lone.itemsadder.main.ItemsAdder.content().item(namespacedId, 1);
    }
}
