package com.norsavo.phoenixduels.sdk.hooks.phoenixpack;

import com.norsavo.phoenixpack.api.PhoenixPack;
import com.norsavo.phoenixpack.api.PhoenixPackAPI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves items, block states and glyph markup against the active PhoenixPack pack.
 *
 * <p>The pack is looked up on every call and may be absent, so all access through this
 * class is null-checked.
 */
final class PhoenixPackContent {

    /**
     * Looked up on every call, so a pack that appears or disappears later is picked up.
     */
    private static @Nullable PhoenixPack pack() {
        return PhoenixPackAPI.find().orElse(null);
    }

    @Nullable
    ItemStack item(String id) {
        PhoenixPack pack = pack();
        if (pack == null) {
            return null;
        }

        // An item id takes precedence over a block with the same id. The block's item form is used
        // only when no item matches. Both requests use an amount of 1.
        Optional<ItemStack> item = pack.items().stack(id, 1);
        return item.isPresent() ? item.get() : pack.blocks().item(id, 1).orElse(null);
    }

    @Nullable
    String id(ItemStack item) {
        PhoenixPack pack = pack();
        if (pack == null) {
            return null;
        }

        Optional<String> id = pack.items().idOf(item);
        // Reverse lookup uses the same order: items first, then blocks.
        return id.isPresent() ? id.get() : pack.blocks().idOf(item).orElse(null);
    }

    Collection<String> ids() {
        PhoenixPack pack = pack();
        if (pack == null) {
            return Collections.emptyList();
        }

        // Items before blocks, matching the lookup order used by item() and id().
        Set<String> ids = new LinkedHashSet<>(pack.items().ids());
        // An id present in both registries is kept once, at its item position.
        ids.addAll(pack.blocks().ids());
        return new ArrayList<>(ids);
    }

    @Nullable
    String blockState(String id) {
        PhoenixPack pack = pack();
        if (pack == null) {
            return null;
        }

        Optional<BlockData> data = pack.blocks().blockData(id);
        return data.isPresent() ? data.get().getAsString() : null;
    }

    String glyphs(String text) {
        PhoenixPack pack = pack();
        // With no pack, the text passes through unchanged.
        return pack == null ? text : pack.glyphs().format(text);
    }
}
