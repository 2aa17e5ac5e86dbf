// Stand-in for WorldEdit 7's com.sk89q.worldedit.LocalSession: a player's cuboid selection. The two corners are set
// by the //pos1 and //pos2 commands of the WorldEdit stand-in; a corner set in another world clears the other one.
package com.sk89q.worldedit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

public class LocalSession {
    private World selectionWorld;
    private BlockVector3 pos1;
    private BlockVector3 pos2;

    public synchronized void selectPrimary(World world, BlockVector3 position) {
        switchWorld(world);
        pos1 = position;
    }

    public synchronized void selectSecondary(World world, BlockVector3 position) {
        switchWorld(world);
        pos2 = position;
    }

    private void switchWorld(World world) {
        if (!world.equals(selectionWorld)) {
            selectionWorld = world;
            pos1 = null;
            pos2 = null;
        }
    }

    public synchronized Region getSelection(World world) throws IncompleteRegionException {
        if (!world.equals(selectionWorld) || pos1 == null || pos2 == null) {
            throw new IncompleteRegionException();
        }
        return new CuboidRegion(world, pos1, pos2);
    }
}
