/* Stand-in for CraftBukkit's CraftBlock: a view of one position of a CraftWorld; type, byte data and block data
   are stored in the world. */
package org.bukkit.craftbukkit.v1_8_R3.block;

import java.util.List;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.block.data.CraftBlockData;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class CraftBlock implements Block {
    private final CraftWorld world;
    private final int x, y, z;

    public CraftBlock(CraftWorld world, int x, int y, int z) {
        this.world = world; this.x = x; this.y = y; this.z = z;
    }

    @Override public CraftWorld getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }

    @Override
    public Location getLocation(Location loc) {
        if (loc != null) {
            loc.setWorld(world); loc.setX(x); loc.setY(y); loc.setZ(z); loc.setYaw(0); loc.setPitch(0);
        }
        return loc;
    }

    @Override public Chunk getChunk() { return world.getChunkAt(this); }
    @Override public Material getType() { return world.getBlockDataAt(x, y, z).getMaterial(); }
    @Override public void setType(Material type) { setType(type, true); }

    @Override
    public void setType(Material type, boolean applyPhysics) {
        // applyPhysics is ignored in this stub, unlike CraftBukkit, which runs physics and
        // neighbour updates when it is true; here the block data is replaced and the legacy byte
        // data is reset to 0.
        if (type == null) throw new IllegalArgumentException("Material cannot be null");
        world.setBlockAt(x, y, z, CraftBlockData.of(type), (byte) 0);
    }

    @Override public byte getData() { return world.getLegacyDataAt(x, y, z); }
    @Override public void setData(byte data) { setData(data, true); }
    /**
     * applyPhysics is ignored in this stub, unlike CraftBukkit; only the byte data changes, and
     * the block data is written back unchanged.
     */
    @Override public void setData(byte data, boolean applyPhysics) { world.setBlockAt(x, y, z, world.getBlockDataAt(x, y, z), data); }
    @Override public CraftBlockData getBlockData() { return world.getBlockDataAt(x, y, z); }
    @Override public void setBlockData(BlockData data) { setBlockData(data, true); }

    @Override
    public void setBlockData(BlockData data, boolean applyPhysics) {
        if (!(data instanceof CraftBlockData blockData)) throw new IllegalArgumentException("BlockData cannot be null");
        world.setBlockAt(x, y, z, blockData, (byte) 0);
    }

    @Override public Block getRelative(int modX, int modY, int modZ) { return world.getBlockAt(x + modX, y + modY, z + modZ); }
    @Override public Block getRelative(BlockFace face) { return getRelative(face, 1); }

    @Override
    public Block getRelative(BlockFace face, int distance) {
        return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
    }

    @Override public BlockState getState() { return CraftBlockState.create(this); }
    @Override public boolean isEmpty() { return getType() == Material.AIR; }

    @Override public void setMetadata(String key, MetadataValue value) { world.getBlockMetadata(x, y, z).setMetadata(key, value); }

    @Override
    public List<MetadataValue> getMetadata(String key) {
        return world.getBlockMetadata(x, y, z).getMetadata(key);
    }

    @Override public boolean hasMetadata(String key) { return world.getBlockMetadata(x, y, z).hasMetadata(key); }
    @Override public void removeMetadata(String key, Plugin plugin) { world.getBlockMetadata(x, y, z).removeMetadata(key, plugin); }

    @Override public boolean equals(Object o) { return o instanceof CraftBlock b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return ((y << 24) ^ (x << 12) ^ z) + world.hashCode(); }
    @Override public String toString() { return "CraftBlock{world=" + world.getName() + ",x=" + x + ",y=" + y + ",z=" + z + ",type=" + getType() + '}'; }
}
