/*
 * Answers item and block lookups in the "itemsadder" namespace by calling the ItemsAdder API on
 * every request and keeps no state of its own, so init, load and unload have nothing to do and
 * reload simply runs the last two.
 */
package com.norsavo.phoenixduels.sdk.hooks.itemsadder;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.NamespacedItemHook;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import dev.lone.itemsadder.api.CustomBlock;
import dev.lone.itemsadder.api.CustomStack;
import dev.lone.itemsadder.api.ItemsAdder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class ItemsAdderProvider extends ServerHook implements NamespacedItemHook {

    protected ItemsAdderProvider() {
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
        unload();
        load();
    }

    @Override
    public String getNamespace() {
        return "itemsadder";
    }

    @Override
    public @Nullable String getIdFromItem(ItemStack item) {
        // Returns null for stacks that ItemsAdder does not recognise as custom items, otherwise
        // their namespaced ID.
        CustomStack customStack = CustomStack.byItemStack(item);
        if (customStack == null) {
            return null;
        }
        return customStack.getNamespacedID();
    }

    @Override
    public Collection<String> getIds() {
        // Until ItemsAdder reports its items loaded, the ID list is empty.
        if (!ItemsAdder.areItemsLoaded()) {
            return Collections.emptyList();
        }
        // Copies the registry IDs into a new list, so callers get their own collection.
        return new ArrayList<>(CustomStack.getNamespacedIdsInRegistry());
    }

    @Override
    public @Nullable ItemStack getItemFromId(String id) {
        return ItemsAdder.getCustomItem(id);
    }

    @Override
    public @Nullable String getBlockStateFromId(String id) {
        // IDs that are not in the block registry give null without any request for block data.
        BlockData blockData = CustomBlock.isInRegistry(id) ? CustomBlock.getBaseBlockData(id) : null;
        return blockData == null ? null : blockData.getAsString();
    }
}
