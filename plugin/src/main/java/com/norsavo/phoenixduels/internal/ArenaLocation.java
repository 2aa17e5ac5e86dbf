package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/**
 * The block an arena copy is pasted at, kept in the map file. The world is found by name when it
 * is needed, so it may not be loaded (getWorld gives null then).
 */
@Getter
@Serializable
@NoArgsConstructor
@EqualsAndHashCode
public class ArenaLocation {

    @ConfigField(path = "world") private String worldName;
    @ConfigField private int x;
    @ConfigField private int y;
    @ConfigField private int z;

    public ArenaLocation(String worldName, int x, int y, int z) {
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The block the location is in.
     */
    public static ArenaLocation from(Location location) {
        return new ArenaLocation(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public World getWorld() {
        return worldName == null ? null : Bukkit.getWorld(worldName);
    }

    public Location toLocation() {
        return new Location(getWorld(), x, y, z);
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    @Override
    public String toString() {
        return worldName + " " + x + ", " + y + ", " + z;
    }
}
