/* Stand-in for CraftBukkit's CraftBlockState: a snapshot of a block's type and data, written back by update().
   A state made from BlockData is not placed anywhere. */
package org.bukkit.craftbukkit.v1_8_R3.block;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.block.data.CraftBlockData;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class CraftBlockState implements BlockState {
    /**
     * Only these names and any name ending in SHULKER_BOX get a container state. Other blocks,
     * signs among them, get a plain CraftBlockState in this stub, whereas CraftBukkit gives them
     * their own state classes.
     */
    private static final Set<String> CONTAINERS = Set.of("CHEST", "TRAPPED_CHEST", "FURNACE", "BURNING_FURNACE", "BLAST_FURNACE",
            "SMOKER", "HOPPER", "DISPENSER", "DROPPER", "BREWING_STAND", "BARREL");

    private final CraftBlock block;
    protected CraftBlockData data;
    protected byte rawData;

    protected CraftBlockState(CraftBlock block) {
        this.block = block;
        this.data = block.getBlockData();
        this.rawData = block.getData();
    }

    protected CraftBlockState(CraftBlockData data) {
        this.block = null;
        this.data = data;
    }

    static boolean isContainer(Material type) {
        String name = type.name().toUpperCase(Locale.ROOT);
        return CONTAINERS.contains(name) || name.endsWith("SHULKER_BOX");
    }

    public static CraftBlockState create(CraftBlock block) {
        return isContainer(block.getType()) ? new CraftContainer(block) : new CraftBlockState(block);
    }

    public static CraftBlockState create(CraftBlockData data) {
        return isContainer(data.getMaterial()) ? new CraftContainer(data) : new CraftBlockState(data);
    }

    protected CraftBlock placed() {
        if (block == null) throw new IllegalStateException("The blockState must be placed to call this method");
        return block;
    }

    @Override public CraftBlock getBlock() { return placed(); }
    @Override public Material getType() { return data.getMaterial(); }

    @Override
    public void setType(Material type) {
        if (type == null) throw new IllegalArgumentException("Material cannot be null");
        if (type != getType()) { data = CraftBlockData.of(type); rawData = 0; }
    }

    @Override public byte getRawData() { return rawData; }
    @Override public void setRawData(byte data) { rawData = data; }
    @Override public CraftBlockData getBlockData() { return data; }

    @Override
    public void setBlockData(BlockData data) {
        if (!(data instanceof CraftBlockData blockData)) throw new IllegalArgumentException("BlockData cannot be null");
        this.data = blockData;
        this.rawData = 0;
    }

    @Override public CraftWorld getWorld() { return placed().getWorld(); }
    @Override public int getX() { return placed().getX(); }
    @Override public int getY() { return placed().getY(); }
    @Override public int getZ() { return placed().getZ(); }
    @Override public Location getLocation() { return placed().getLocation(); }
    @Override public Location getLocation(Location loc) { return placed().getLocation(loc); }
    @Override public Chunk getChunk() { return placed().getChunk(); }
    @Override public boolean update() { return update(false); }
    @Override public boolean update(boolean force) { return update(force, true); }

    /** Writes the snapshot back; unless forced, only while the block still has the snapshot's type. */
    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        if (block == null) return true;
        if (block.getType() != getType() && !force) return false;
        // applyPhysics is ignored in this stub, unlike CraftBukkit, which can run physics when the
        // snapshot is written back.
        block.getWorld().setBlockAt(block.getX(), block.getY(), block.getZ(), data, rawData);
        return true;
    }

    @Override public boolean isPlaced() { return block != null; }
    @Override public void setMetadata(String key, MetadataValue value) { placed().setMetadata(key, value); }
    @Override public List<MetadataValue> getMetadata(String key) { return placed().getMetadata(key); }
    @Override public boolean hasMetadata(String key) { return placed().hasMetadata(key); }
    @Override public void removeMetadata(String key, Plugin plugin) { placed().removeMetadata(key, plugin); }

    @Override public String toString() { return getClass().getSimpleName() + "{" + data.getAsString() + (block == null ? "" : " at " + block) + "}"; }
}
