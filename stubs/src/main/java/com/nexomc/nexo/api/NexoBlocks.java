// Stand-in for Nexo's com.nexomc.nexo.api.NexoBlocks: the custom blocks of the Nexo stand-in by item id.
package com.nexomc.nexo.api;

import com.nexomc.nexo.NexoPlugin;

import org.bukkit.block.data.BlockData;

public final class NexoBlocks {

    private NexoBlocks() {
    }

    public static boolean isCustomBlock(String itemId) {
        return NexoPlugin.content().isBlock(itemId);
    }

    /** The block data that shows the block, or null when the id is no custom block. */
    public static BlockData blockData(String itemId) {
        return NexoPlugin.content().blockData(itemId);
    }
}
