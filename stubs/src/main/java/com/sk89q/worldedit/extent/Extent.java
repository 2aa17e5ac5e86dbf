// Stand-in for WorldEdit 7's com.sk89q.worldedit.extent.Extent (with its InputExtent and OutputExtent parts): blocks
// that can be read and written by position.
package com.sk89q.worldedit.extent;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;

public interface Extent {

    BlockState getBlock(BlockVector3 position);

    boolean setBlock(BlockVector3 position, BlockState block) throws WorldEditException;
}
