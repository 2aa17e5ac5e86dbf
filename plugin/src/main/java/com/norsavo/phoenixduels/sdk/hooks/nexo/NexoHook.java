/*
 * Bridges Nexo's static item and block API to the namespaced item hook. Ids pass through
 * unchanged, items are built fresh from Nexo's builders, and block states come back as Bukkit
 * block data strings. The lifecycle methods are empty because nothing is cached between calls.
 */
package com.norsavo.phoenixduels.sdk.hooks.nexo;

import com.nexomc.nexo.api.NexoBlocks;
import com.nexomc.nexo.api.NexoItems;
import com.nexomc.nexo.items.ItemBuilder;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.NamespacedItemHook;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Maps Nexo items and custom blocks to ids under the "nexo" namespace. Nexo is asked on every
 * call, so the hook holds no state.
 */
public class NexoHook extends ServerHook implements NamespacedItemHook {

    NexoHook() {
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
    }

    @Override
    public void unload() {
    }

    @Override
    public void reload() {
    }

    @Override
    public String getNamespace() {
        return "nexo";
    }

    @Override
    public @Nullable ItemStack getItemFromId(String id) {
        ItemBuilder builder = NexoItems.itemFromId(id);
        // A null builder from Nexo becomes a null item rather than a NullPointerException.
        return builder == null ? null : builder.build();
    }

    @Override
    public @Nullable String getIdFromItem(ItemStack item) {
        // A null item is answered with null before Nexo is asked.
        return item == null ? null : NexoItems.idFromItem(item);
    }

    @Override
    public Collection<String> getIds() {
        // The names are copied into a new list, so callers can change the result without touching
        // the collection Nexo returned.
        return new ArrayList<>(NexoItems.itemNames());
    }

    @Override
    public @Nullable String getBlockStateFromId(String id) {
        // Only ids that Nexo reports as custom blocks are looked up; any other id gives null.
        BlockData data = NexoBlocks.isCustomBlock(id) ? NexoBlocks.blockData(id) : null;
        return data == null ? null : data.getAsString();
    }
}
