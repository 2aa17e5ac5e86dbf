// Stand-in for WorldEdit 7's com.sk89q.worldedit.EditSession: block changes to a world are queued and written to it
// when the session is closed.
package com.sk89q.worldedit;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;

import java.util.LinkedHashMap;
import java.util.Map;

public class EditSession implements Extent, AutoCloseable {
    private final World world;
    private final Map<BlockVector3, BlockState> queued = new LinkedHashMap<>();

    EditSession(World world) {
        this.world = world;
    }

    @Override
    public BlockState getBlock(BlockVector3 position) {
        BlockState state = queued.get(position);
        return state != null ? state : world.getBlock(position);
    }

    @Override
    public boolean setBlock(BlockVector3 position, BlockState block) {
        queued.put(position, block);
        return true;
    }

    /** @return the number of blocks set. */
    public int setBlocks(Region region, BlockState block) throws WorldEditException {
        int count = 0;
        for (BlockVector3 position : region) {
            setBlock(position, block);
            count++;
        }
        return count;
    }

    /** Writes the queued changes to the world. */
    @Override
    public void close() {
        for (Map.Entry<BlockVector3, BlockState> change : queued.entrySet()) {
            world.setBlock(change.getKey(), change.getValue());
        }
        queued.clear();
    }
}
