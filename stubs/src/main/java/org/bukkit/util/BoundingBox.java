/* Stand-in for Bukkit's org.bukkit.util.BoundingBox (1.13+ API): an axis-aligned box between two corners. */
package org.bukkit.util;

/**
 * Covers only part of Bukkit's class: there are no expand, shift, overlaps, union or intersection
 * methods, and the stub does not implement ConfigurationSerializable.
 */
public class BoundingBox implements Cloneable {
    private double minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox() { }

    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) { resize(x1, y1, z1, x2, y2, z2); }

    public static BoundingBox of(Vector a, Vector b) { return new BoundingBox(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ()); }

    public BoundingBox resize(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
        return this;
    }

    public Vector getMin() { return new Vector(minX, minY, minZ); }
    public Vector getMax() { return new Vector(maxX, maxY, maxZ); }
    public double getWidthX() { return maxX - minX; }
    public double getWidthZ() { return maxZ - minZ; }
    public double getHeight() { return maxY - minY; }
    public double getVolume() { return getHeight() * getWidthX() * getWidthZ(); }
    public Vector getCenter() { return new Vector((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }

    /** Like Bukkit: min corner inclusive, max corner exclusive. */
    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public boolean contains(Vector v) { return contains(v.getX(), v.getY(), v.getZ()); }

    public boolean contains(BoundingBox o) {
        return o.minX >= minX && o.maxX <= maxX && o.minY >= minY && o.maxY <= maxY && o.minZ >= minZ && o.maxZ <= maxZ;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BoundingBox o && minX == o.minX && minY == o.minY && minZ == o.minZ
                && maxX == o.maxX && maxY == o.maxY && maxZ == o.maxZ;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ); }

    @Override
    public BoundingBox clone() {
        try { return (BoundingBox) super.clone(); } catch (CloneNotSupportedException e) { throw new Error(e); }
    }

    @Override
    public String toString() {
        return "BoundingBox [minX=" + minX + ", minY=" + minY + ", minZ=" + minZ + ", maxX=" + maxX + ", maxY=" + maxY + ", maxZ=" + maxZ + "]";
    }
}
