package com.norsavo.phoenixduels.lib.common.utils.utility;

import java.util.List;

import org.bukkit.Location;

public final class LocationUtil {

    private LocationUtil() {
    }

    /**
     * The average of the locations, in the first one's world; null for an empty list.
     */
    public static Location center(List<Location> locations) {
        if (locations.isEmpty()) return null;
        double x = 0, y = 0, z = 0;
        for (Location location : locations) {
            x += location.getX();
            y += location.getY();
            z += location.getZ();
        }
        int size = locations.size();
        return new Location(locations.get(0).getWorld(), x / size, y / size, z / size);
    }

    /**
     * The centre of the location's block (x and z + 0.5), keeping y, yaw and pitch.
     */
    public static Location center(Location location) {
        return new Location(location.getWorld(), location.getBlockX() + 0.5, location.getY(), location.getBlockZ() + 0.5,
                location.getYaw(), location.getPitch());
    }
}
