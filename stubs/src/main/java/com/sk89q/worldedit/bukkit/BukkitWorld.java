// Stand-in for WorldEdit 7's com.sk89q.worldedit.bukkit.BukkitWorld: a Bukkit world as WorldEdit sees it; its blocks
// are those of the stand-in server's world.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;

public class BukkitWorld implements World {
    private final org.bukkit.World world;

    public BukkitWorld(org.bukkit.World world) {
        this.world = world;
    }

    public org.bukkit.World getWorld() {
        return world;
    }

    @Override
    public String getName() {
        return world.getName();
    }

    @Override
    public BlockState getBlock(BlockVector3 position) {
        return BukkitAdapter.adapt(world.getBlockAt(position.getX(), position.getY(), position.getZ()).getBlockData());
    }

    @Override
    public boolean setBlock(BlockVector3 position, BlockState block) {
        world.getBlockAt(position.getX(), position.getY(), position.getZ()).setBlockData(BukkitAdapter.adapt(block), false);
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BukkitWorld other && other.world.equals(world);
    }

    @Override
    public int hashCode() {
        return world.hashCode();
    }
}
