package com.norsavo.phoenixduels.internal;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

/**
 * Spawn point helpers of the arenas.
 */
public final class LocationUtil {

    private LocationUtil() {
    }

    /**
     * A copy raised to the next whole block, so a player set on a slab is not spawned inside it.
     */
    public static Location roundUpY(Location location) {
        Location rounded = location.clone();
        rounded.setY(Math.ceil(location.getY()));
        return rounded;
    }

    /**
     * count spawn points taken from the configured ones: spread evenly over them when there are
     * more than needed, cycling through them when there are fewer. Entries may be null where the
     * configured point is.
     */
    public static List<Location> generateLocations(List<Location> base, int count) {
        List<Location> locations = new ArrayList<>(count);
        if (base.isEmpty()) return locations;
        for (int i = 0; i < count; i++) {
            int index = base.size() >= count ? i * base.size() / count : i % base.size();
            locations.add(base.get(index));
        }
        return locations;
    }
}
