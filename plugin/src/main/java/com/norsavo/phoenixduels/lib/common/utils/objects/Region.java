package com.norsavo.phoenixduels.lib.common.utils.objects;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * An axis-aligned box of blocks in one world. The corners are block positions, both included,
 * sorted so that minimumPosition holds the smaller coordinates.
 */
@Getter
public class Region implements Cloneable {

    private final World world;
    private final Vector minimumPosition;
    private final Vector maximumPosition;

    public Region(World world, Vector first, Vector second) {
        this.world = world;
        this.minimumPosition = Vector.getMinimum(first, second);
        this.maximumPosition = Vector.getMaximum(first, second);
    }

    public Region(Location first, Location second) {
        this(first.getWorld(), first.toVector(), second.toVector());
    }

    @Override
    public Region clone() {
        return new Region(world, minimumPosition.clone(), maximumPosition.clone());
    }

    public Vector getCenterPosition() {
        return minimumPosition.getMidpoint(maximumPosition);
    }

    /**
     * Same world and inside the box, edges included.
     */
    public boolean intersects(Location location) {
        if (location == null || world == null || location.getWorld() == null || !world.equals(location.getWorld())) return false;
        return location.getBlockX() >= minimumPosition.getBlockX() && location.getBlockX() <= maximumPosition.getBlockX()
                && location.getBlockY() >= minimumPosition.getBlockY() && location.getBlockY() <= maximumPosition.getBlockY()
                && location.getBlockZ() >= minimumPosition.getBlockZ() && location.getBlockZ() <= maximumPosition.getBlockZ();
    }

    /**
     * True when the player's feet or eyes are inside.
     */
    public boolean intersects(Player player) {
        return intersects(player.getLocation()) || intersects(player.getEyeLocation());
    }

    /**
     * The location moved to the nearest point half a block inside the box.
     */
    public Location adjustToBoundary(Location location) {
        return adjustToBoundary(location, 0.5);
    }

    /**
     * The location moved to the nearest point at least margin blocks inside the box, in the box's
     * world, keeping yaw and pitch. A location already that far inside keeps its coordinates.
     */
    public Location adjustToBoundary(Location location, double margin) {
        return new Location(world,
                clamp(location.getX(), minimumPosition.getBlockX(), maximumPosition.getBlockX() + 1, margin),
                clamp(location.getY(), minimumPosition.getBlockY(), maximumPosition.getBlockY() + 1, margin),
                clamp(location.getZ(), minimumPosition.getBlockZ(), maximumPosition.getBlockZ() + 1, margin),
                location.getYaw(), location.getPitch());
    }

    private static double clamp(double value, double min, double max, double margin) {
        // A box narrower than twice the margin gives its middle.
        if (max - min < margin * 2) return (min + max) / 2;
        return Math.max(min + margin, Math.min(max - margin, value));
    }
}
