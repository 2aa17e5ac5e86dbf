// Stand-in for WorldEdit 7's com.sk89q.worldedit.regions.Region: a set of block positions, iterable.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

public interface Region extends Iterable<BlockVector3> {

    BlockVector3 getMinimumPoint();

    BlockVector3 getMaximumPoint();

    /** The world of the region, or null. */
    World getWorld();
}
