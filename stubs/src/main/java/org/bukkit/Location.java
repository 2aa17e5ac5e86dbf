/* Stand-in for Bukkit's org.bukkit.Location (1.8.8 API shape): a mutable position with yaw and pitch in a world. */
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    private float pitch, yaw;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public void setWorld(World world) { this.world = world; }
    public World getWorld() { return world; }
    public Chunk getChunk() { return world.getChunkAt(this); }
    public Block getBlock() { return world.getBlockAt(this); }

    public void setX(double x) { this.x = x; }
    public double getX() { return x; }
    public int getBlockX() { return locToBlock(x); }
    public void setY(double y) { this.y = y; }
    public double getY() { return y; }
    public int getBlockY() { return locToBlock(y); }
    public void setZ(double z) { this.z = z; }
    public double getZ() { return z; }
    public int getBlockZ() { return locToBlock(z); }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public float getYaw() { return yaw; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    public float getPitch() { return pitch; }

    /** Unit vector pointing where yaw and pitch look. */
    public Vector getDirection() {
        double rotX = Math.toRadians(yaw), rotY = Math.toRadians(pitch);
        double xz = Math.cos(rotY);
        return new Vector(-xz * Math.sin(rotX), -Math.sin(rotY), xz * Math.cos(rotX));
    }

    public Location add(Location vec) {
        checkWorld(vec, "add");
        return add(vec.x, vec.y, vec.z);
    }

    public Location add(Vector vec) { return add(vec.getX(), vec.getY(), vec.getZ()); }
    public Location add(double x, double y, double z) { this.x += x; this.y += y; this.z += z; return this; }

    public Location subtract(Location vec) {
        checkWorld(vec, "subtract");
        return subtract(vec.x, vec.y, vec.z);
    }

    public Location subtract(Vector vec) { return subtract(vec.getX(), vec.getY(), vec.getZ()); }
    public Location subtract(double x, double y, double z) { this.x -= x; this.y -= y; this.z -= z; return this; }

    public double length() { return Math.sqrt(lengthSquared()); }
    public double lengthSquared() { return x * x + y * y + z * z; }
    public double distance(Location o) { return Math.sqrt(distanceSquared(o)); }

    public double distanceSquared(Location o) {
        if (o == null) throw new IllegalArgumentException("Cannot measure distance to a null location");
        if (o.world == null || world == null) throw new IllegalArgumentException("Cannot measure distance to a null world");
        if (o.world != world) throw new IllegalArgumentException("Cannot measure distance between " + world.getName() + " and " + o.world.getName());
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Location multiply(double m) { x *= m; y *= m; z *= m; return this; }
    public Vector toVector() { return new Vector(x, y, z); }

    /**
     * A null other Location fails here with a NullPointerException, where Bukkit's add and
     * subtract throw IllegalArgumentException for null just as for differing worlds.
     */
    private void checkWorld(Location other, String op) {
        if (other.world != world) throw new IllegalArgumentException("Cannot " + op + " Locations of differing worlds");
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Location o)) return false;
        return java.util.Objects.equals(world, o.world) && Double.doubleToLongBits(x) == Double.doubleToLongBits(o.x)
                && Double.doubleToLongBits(y) == Double.doubleToLongBits(o.y) && Double.doubleToLongBits(z) == Double.doubleToLongBits(o.z)
                && Float.floatToIntBits(pitch) == Float.floatToIntBits(o.pitch) && Float.floatToIntBits(yaw) == Float.floatToIntBits(o.yaw);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 19 * hash + (world != null ? world.hashCode() : 0);
        hash = 19 * hash + Long.hashCode(Double.doubleToLongBits(x));
        hash = 19 * hash + Long.hashCode(Double.doubleToLongBits(y));
        hash = 19 * hash + Long.hashCode(Double.doubleToLongBits(z));
        hash = 19 * hash + Float.floatToIntBits(pitch);
        return 19 * hash + Float.floatToIntBits(yaw);
    }

    @Override
    public String toString() {
        return "Location{world=" + world + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=" + pitch + ",yaw=" + yaw + '}';
    }

    @Override
    public Location clone() {
        try { return (Location) super.clone(); } catch (CloneNotSupportedException e) { throw new Error(e); }
    }

    public static int locToBlock(double loc) { return NumberConversions.floor(loc); }
}
