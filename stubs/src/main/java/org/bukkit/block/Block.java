/* Stand-in for Bukkit's org.bukkit.block.Block (1.8.8 API shape with byte data, plus the 1.13+ BlockData members). */
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.metadata.Metadatable;

/**
 * Only part of Bukkit's Block is declared; getLightLevel, breakNaturally and getDrops, among
 * others, are absent here.
 */
public interface Block extends Metadatable {
    byte getData();
    void setData(byte data);
    void setData(byte data, boolean applyPhysics);
    BlockData getBlockData();
    void setBlockData(BlockData data);
    void setBlockData(BlockData data, boolean applyPhysics);
    Block getRelative(int modX, int modY, int modZ);
    Block getRelative(BlockFace face);
    Block getRelative(BlockFace face, int distance);
    Material getType();
    void setType(Material type);
    void setType(Material type, boolean applyPhysics);
    World getWorld();
    int getX();
    int getY();
    int getZ();
    Location getLocation();
    Location getLocation(Location loc);
    Chunk getChunk();
    BlockState getState();
    boolean isEmpty();
}
