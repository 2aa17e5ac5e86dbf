/* Stand-in for CraftBukkit's CraftBlockDisplay (1.19.4+): a display entity showing a block. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.block.data.CraftBlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.EntityType;

public class CraftBlockDisplay extends CraftDisplay implements BlockDisplay {
    private BlockData block = CraftBlockData.of(Material.AIR);

    public CraftBlockDisplay(CraftServer server, Location location) { super(server, location); }

    /**
     * Hands out the stored data itself; CraftBukkit builds fresh data from the entity each time.
     */
    @Override public BlockData getBlock() { return block; }

    @Override
    public void setBlock(BlockData block) {
        if (block == null) throw new IllegalArgumentException("Block cannot be null");
        this.block = block.clone();
    }

    @Override public EntityType getType() { return EntityType.BLOCK_DISPLAY; }
}
