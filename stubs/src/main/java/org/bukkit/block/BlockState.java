/* Stand-in for Bukkit's org.bukkit.block.BlockState: a snapshot of a block that can be written back with update(). */
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.metadata.Metadatable;

public interface BlockState extends Metadatable {
    Block getBlock();
    Material getType();
    void setType(Material type);
    byte getRawData();
    void setRawData(byte data);
    BlockData getBlockData();
    void setBlockData(BlockData data);
    World getWorld();
    int getX();
    int getY();
    int getZ();
    Location getLocation();
    Location getLocation(Location loc);
    Chunk getChunk();
    boolean update();
    boolean update(boolean force);
    boolean update(boolean force, boolean applyPhysics);
    boolean isPlaced();
}
