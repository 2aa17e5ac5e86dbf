// Stand-in for ItemsAdder's dev.lone.itemsadder.api.CustomBlock: the custom blocks of the ItemsAdder stand-in.
package dev.lone.itemsadder.api;

import org.bukkit.block.data.BlockData;

public class CustomBlock {

    private CustomBlock() {
    }

    public static boolean isInRegistry(String namespacedId) {
        return dev.lone.itemsadder.main.ItemsAdder.content().isBlock(namespacedId);
    }

    /** The vanilla block data the custom block is shown with; null when unknown. */
    public static BlockData getBaseBlockData(String namespacedId) {
        return dev.lone.itemsadder.main.ItemsAdder.content().blockData(namespacedId);
    }
}
