// Stand-in for WorldEdit 7's com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard: the blocks of a region, in
// memory; the origin starts at the region's minimum corner. Positions never set read as air.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BlockState;

import java.util.HashMap;
import java.util.Map;

public class BlockArrayClipboard implements Clipboard {
    private static final BlockState AIR = new BlockState("minecraft:air");
    private final Region region;
    private final Map<BlockVector3, BlockState> blocks = new HashMap<>();
    private BlockVector3 origin;

    public BlockArrayClipboard(Region region) {
        this.region = region;
        this.origin = region.getMinimumPoint();
    }

    @Override
    public Region getRegion() {
        return region;
    }

    @Override
    public BlockVector3 getDimensions() {
        return region.getMaximumPoint().subtract(region.getMinimumPoint()).add(BlockVector3.at(1, 1, 1));
    }

    @Override
    public BlockVector3 getOrigin() {
        return origin;
    }

    @Override
    public void setOrigin(BlockVector3 origin) {
        this.origin = origin;
    }

    @Override
    public BlockVector3 getMinimumPoint() {
        return region.getMinimumPoint();
    }

    @Override
    public BlockVector3 getMaximumPoint() {
        return region.getMaximumPoint();
    }

    @Override
    public BlockState getBlock(BlockVector3 position) {
        return blocks.getOrDefault(position, AIR);
    }

    /** Positions outside the region are not kept. */
    @Override
    public boolean setBlock(BlockVector3 position, BlockState block) {
        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();
        if (!position.getMinimum(min).equals(min) || !position.getMaximum(max).equals(max)) {
            return false;
        }
        blocks.put(position, block);
        return true;
    }
}
