// Stand-in for WorldEdit 7's com.sk89q.worldedit.bukkit.BukkitAdapter: converts block data between Bukkit and
// WorldEdit.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.block.BlockState;

import org.bukkit.Bukkit;
import org.bukkit.block.data.BlockData;

public final class BukkitAdapter {

    private BukkitAdapter() {
    }

    public static BlockState adapt(BlockData blockData) {
        return new BlockState(blockData.getAsString());
    }

    public static BlockData adapt(BlockState blockState) {
        return Bukkit.createBlockData(blockState.getAsString());
    }
}
