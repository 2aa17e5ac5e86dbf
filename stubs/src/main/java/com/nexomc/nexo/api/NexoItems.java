// Stand-in for Nexo's com.nexomc.nexo.api.NexoItems: the items of the Nexo stand-in by id.
package com.nexomc.nexo.api;

import com.nexomc.nexo.NexoPlugin;
import com.nexomc.nexo.items.ItemBuilder;

import java.util.Set;

import org.bukkit.inventory.ItemStack;

public final class NexoItems {

    private NexoItems() {
    }

    /** Null when no item has the id. */
    public static ItemBuilder itemFromId(String id) {
        ItemStack item = NexoPlugin.content().item(id, 1);
        return item == null ? null : new ItemBuilder(item);
    }

    /** Null when the stack is no Nexo item. */
    public static String idFromItem(ItemStack item) {
        return NexoPlugin.content().idOf(item);
    }

    public static Set<String> itemNames() {
        return NexoPlugin.content().itemIds();
    }
}
