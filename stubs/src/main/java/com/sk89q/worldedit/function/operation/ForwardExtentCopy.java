// Stand-in for WorldEdit 7's com.sk89q.worldedit.function.operation.ForwardExtentCopy: copies the blocks of a region of
// one extent into another, the region's "from" point landing on "to". The stand-in world has no biomes, and
// entities are not copied.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

public class ForwardExtentCopy implements Operation {
    private final Extent source;
    private final Region region;
    private final BlockVector3 from;
    private final Extent destination;
    private final BlockVector3 to;
    private boolean copyingEntities = true;
    private boolean copyingBiomes;

    public ForwardExtentCopy(Extent source, Region region, Extent destination, BlockVector3 to) {
        this(source, region, region.getMinimumPoint(), destination, to);
    }

    public ForwardExtentCopy(Extent source, Region region, BlockVector3 from, Extent destination, BlockVector3 to) {
        this.source = source;
        this.region = region;
        this.from = from;
        this.destination = destination;
        this.to = to;
    }

    public void setCopyingEntities(boolean copyingEntities) {
        this.copyingEntities = copyingEntities;
    }

    public void setCopyingBiomes(boolean copyingBiomes) {
        this.copyingBiomes = copyingBiomes;
    }

    @Override
    public Operation resume() throws WorldEditException {
        BlockVector3 offset = to.subtract(from);
        for (BlockVector3 position : region) {
            destination.setBlock(position.add(offset), source.getBlock(position));
        }
        return null;
    }
}
