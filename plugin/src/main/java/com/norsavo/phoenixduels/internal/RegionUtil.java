package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.lib.common.utils.objects.Region;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Containment checks of the map editor; a missing outer region contains nothing.
 */
public final class RegionUtil {

    private RegionUtil() {
    }

    /**
     * Same world and both corners of the inner box within the outer one.
     */
    public static boolean isInside(Region outer, Region inner) {
        if (outer == null || inner == null || outer.getWorld() == null || !outer.getWorld().equals(inner.getWorld())) return false;
        return contains(outer, inner.getMinimumPosition()) && contains(outer, inner.getMaximumPosition());
    }

    public static boolean isInside(Region outer, Location location) {
        return outer != null && outer.intersects(location);
    }

    private static boolean contains(Region region, Vector point) {
        Vector min = region.getMinimumPosition();
        Vector max = region.getMaximumPosition();
        return point.getBlockX() >= min.getBlockX() && point.getBlockX() <= max.getBlockX()
                && point.getBlockY() >= min.getBlockY() && point.getBlockY() <= max.getBlockY()
                && point.getBlockZ() >= min.getBlockZ() && point.getBlockZ() <= max.getBlockZ();
    }
}
