// Stand-in for ItemsAdder's dev.lone.itemsadder.api.CustomStack: an item stack known as an ItemsAdder item.
package dev.lone.itemsadder.api;

import java.util.Set;

import org.bukkit.inventory.ItemStack;

public class CustomStack {
    private final String namespacedId;

    private CustomStack(String namespacedId) {
        this.namespacedId = namespacedId;
    }

    /** Null when the stack is no ItemsAdder item. */
    public static CustomStack byItemStack(ItemStack itemStack) {
        String id = dev.lone.itemsadder.main.ItemsAdder.content().idOf(itemStack);
        return id == null ? null : new CustomStack(id);
    }

    public static Set<String> getNamespacedIdsInRegistry() {
        return dev.lone.itemsadder.main.ItemsAdder.content().itemIds();
    }

    public String getNamespacedID() {
        return namespacedId;
    }
}
