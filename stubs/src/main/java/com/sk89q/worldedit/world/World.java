// Stand-in for WorldEdit 7's com.sk89q.worldedit.world.World: a world as WorldEdit sees it.
package com.sk89q.worldedit.world;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;

public interface World extends Extent {

    String getName();

    /** Writing to a world itself does not fail. */
    @Override
    boolean setBlock(BlockVector3 position, BlockState block);
}
