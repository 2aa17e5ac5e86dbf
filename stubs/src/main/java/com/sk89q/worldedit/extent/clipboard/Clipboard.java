// Stand-in for WorldEdit 7's com.sk89q.worldedit.extent.clipboard.Clipboard: copied blocks at their own positions,
// with an origin that a paste puts at its target.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

public interface Clipboard extends Extent {

    Region getRegion();

    BlockVector3 getDimensions();

    BlockVector3 getOrigin();

    void setOrigin(BlockVector3 origin);

    BlockVector3 getMinimumPoint();

    BlockVector3 getMaximumPoint();
}
