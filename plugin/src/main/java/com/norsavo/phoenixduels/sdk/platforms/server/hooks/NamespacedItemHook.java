package com.norsavo.phoenixduels.sdk.platforms.server.hooks;

import java.util.Collection;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * A hook that contributes custom items under a namespace, written "namespace:id".
 */
public interface NamespacedItemHook {

    String getNamespace();

    @Nullable
    ItemStack getItemFromId(String id);

    @Nullable
    String getIdFromItem(ItemStack item);

    Collection<String> getIds();

    /** The block state string of a custom block, or null when the id is not a block. */
    @Nullable
    String getBlockStateFromId(String id);
}
