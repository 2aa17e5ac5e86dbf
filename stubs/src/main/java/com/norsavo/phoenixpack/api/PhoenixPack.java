// Stand-in for the PhoenixPack resource-pack plugin's API type com.norsavo.phoenixpack.api.PhoenixPack, in the shape
// its callers use: the pack's items, blocks and glyphs.
package com.norsavo.phoenixpack.api;

import java.util.Collection;
import java.util.Optional;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public interface PhoenixPack {

    Items items();

    Blocks blocks();

    Glyphs glyphs();

    interface Items {
        Optional<ItemStack> stack(String id, int amount);

        Optional<String> idOf(ItemStack item);

        Collection<String> ids();
    }

    interface Blocks {
        /** The item that places the block. */
        Optional<ItemStack> item(String id, int amount);

        Optional<String> idOf(ItemStack item);

        Collection<String> ids();

        Optional<BlockData> blockData(String id);
    }

    interface Glyphs {
        /** Replaces the glyph tags in the text with the glyphs' characters. */
        String format(String text);
    }
}
