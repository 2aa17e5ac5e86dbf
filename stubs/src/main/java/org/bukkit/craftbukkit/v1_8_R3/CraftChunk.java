/* Stand-in for CraftBukkit's CraftChunk: a view of one 16x16 column of a CraftWorld. */
package org.bukkit.craftbukkit.v1_8_R3;

import org.bukkit.Chunk;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class CraftChunk implements Chunk {
    private final CraftWorld world;
    private final int x, z;

    public CraftChunk(CraftWorld world, int x, int z) { this.world = world; this.x = x; this.z = z; }

    @Override public int getX() { return x; }
    @Override public int getZ() { return z; }
    @Override public CraftWorld getWorld() { return world; }
    @Override public Block getBlock(int x, int y, int z) { return world.getBlockAt((this.x << 4) | (x & 15), y, (this.z << 4) | (z & 15)); }

    @Override
    public Entity[] getEntities() {
        // CraftBukkit reads the chunk's own entity lists; this stub filters all of the world's
        // entities by the chunk their block position falls in.
        return world.getEntities().stream()
                .filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z)
                .toArray(Entity[]::new);
    }

    @Override public boolean isLoaded() { return world.isChunkLoaded(x, z); }
    @Override public boolean load() { return world.loadChunk(x, z, true); }
    @Override public boolean load(boolean generate) { return world.loadChunk(x, z, generate); }
    @Override public boolean unload() { return world.unloadChunk(x, z); }
    @Override public boolean unload(boolean save) { return world.unloadChunk(x, z, save); }

    @Override public boolean equals(Object o) { return o instanceof CraftChunk c && c.world == world && c.x == x && c.z == z; }
    @Override public int hashCode() { return 31 * (31 * world.hashCode() + x) + z; }
    @Override public String toString() { return "CraftChunk{x=" + x + "z=" + z + '}'; }
}
