/* Stand-in for Bukkit's org.bukkit.util.NumberConversions (the members the stand-in uses). */
package org.bukkit.util;

public final class NumberConversions {
    private NumberConversions() { }

    public static int floor(double num) {
        int floor = (int) num;
        return floor == num ? floor : floor - (int) (Double.doubleToRawLongBits(num) >>> 63);
    }

    public static int ceil(double num) {
        int floor = (int) num;
        return floor == num ? floor : floor + (int) (~Double.doubleToRawLongBits(num) >>> 63);
    }

    public static double square(double num) { return num * num; }
}
