/* Stand-in for Bukkit's org.bukkit.util.Vector (mutable 3D vector; methods change this vector and return it). */
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Unlike Bukkit's Vector, this stub does not implement ConfigurationSerializable and has no
 * cross-product, rotation or zero methods.
 */
public class Vector implements Cloneable {
    private static final double EPSILON = 0.000001;
    protected double x, y, z;

    public Vector() { }
    public Vector(int x, int y, int z) { this((double) x, y, z); }
    public Vector(float x, float y, float z) { this((double) x, y, z); }
    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public Vector add(Vector v) { x += v.x; y += v.y; z += v.z; return this; }
    public Vector subtract(Vector v) { x -= v.x; y -= v.y; z -= v.z; return this; }
    public Vector multiply(Vector v) { x *= v.x; y *= v.y; z *= v.z; return this; }
    public Vector copy(Vector v) { x = v.x; y = v.y; z = v.z; return this; }
    public Vector multiply(int m) { return multiply((double) m); }
    public Vector multiply(float m) { return multiply((double) m); }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
    public double length() { return Math.sqrt(lengthSquared()); }
    public double lengthSquared() { return x * x + y * y + z * z; }
    public double distance(Vector o) { return Math.sqrt(distanceSquared(o)); }
    public double distanceSquared(Vector o) { double dx = x - o.x, dy = y - o.y, dz = z - o.z; return dx * dx + dy * dy + dz * dz; }
    public float angle(Vector o) { return (float) Math.acos(Math.min(1, Math.max(-1, dot(o) / (length() * o.length())))); }
    public Vector midpoint(Vector o) { x = (x + o.x) / 2; y = (y + o.y) / 2; z = (z + o.z) / 2; return this; }
    public Vector getMidpoint(Vector o) { return new Vector((x + o.x) / 2, (y + o.y) / 2, (z + o.z) / 2); }
    public double dot(Vector o) { return x * o.x + y * o.y + z * o.z; }
    public Vector normalize() { double l = length(); x /= l; y /= l; z /= l; return this; }

    public boolean isInAABB(Vector min, Vector max) {
        return x >= min.x && x <= max.x && y >= min.y && y <= max.y && z >= min.z && z <= max.z;
    }

    public double getX() { return x; }
    public int getBlockX() { return (int) Math.floor(x); }
    public double getY() { return y; }
    public int getBlockY() { return (int) Math.floor(y); }
    public double getZ() { return z; }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Vector setX(int x) { this.x = x; return this; }
    public Vector setX(double x) { this.x = x; return this; }
    public Vector setX(float x) { this.x = x; return this; }
    public Vector setY(int y) { this.y = y; return this; }
    public Vector setY(double y) { this.y = y; return this; }
    public Vector setY(float y) { this.y = y; return this; }
    public Vector setZ(int z) { this.z = z; return this; }
    public Vector setZ(double z) { this.z = z; return this; }
    public Vector setZ(float z) { this.z = z; return this; }

    public Location toLocation(World world) { return new Location(world, x, y, z); }
    public Location toLocation(World world, float yaw, float pitch) { return new Location(world, x, y, z, yaw, pitch); }

    public static Vector getMinimum(Vector a, Vector b) { return new Vector(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z)); }
    public static Vector getMaximum(Vector a, Vector b) { return new Vector(Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z)); }

    @Override
    public boolean equals(Object obj) {
        // Bukkit's equals also requires both objects to have the same runtime class, so there a
        // Vector never equals an instance of a subclass. This stub checks instanceof only.
        if (!(obj instanceof Vector o)) return false;
        return Math.abs(x - o.x) < EPSILON && Math.abs(y - o.y) < EPSILON && Math.abs(z - o.z) < EPSILON;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + Long.hashCode(Double.doubleToLongBits(x));
        hash = 79 * hash + Long.hashCode(Double.doubleToLongBits(y));
        return 79 * hash + Long.hashCode(Double.doubleToLongBits(z));
    }

    @Override
    public Vector clone() {
        try { return (Vector) super.clone(); } catch (CloneNotSupportedException e) { throw new Error(e); }
    }

    @Override
    public String toString() { return x + "," + y + "," + z; }
}
