/* Stand-in for Bukkit's org.bukkit.entity.BlockDisplay (1.19.4+ API). */
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public interface BlockDisplay extends Display {
    BlockData getBlock();
    void setBlock(BlockData block);
}
