/* Stand-in for Bukkit's org.bukkit.Color (an immutable RGB colour, serialised as its RED, BLUE and GREEN). */
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.SerializableAs;

/**
 * Bukkit's Color also has fromBGR, asBGR, the setRed, setGreen and setBlue copies, and the
 * mixColors and mixDyes blends; this stub has none of them.
 */
@SerializableAs("Color")
public final class Color implements ConfigurationSerializable {
    public static final Color WHITE = fromRGB(0xFFFFFF), SILVER = fromRGB(0xC0C0C0), GRAY = fromRGB(0x808080),
            BLACK = fromRGB(0x000000), RED = fromRGB(0xFF0000), MAROON = fromRGB(0x800000), YELLOW = fromRGB(0xFFFF00),
            OLIVE = fromRGB(0x808000), LIME = fromRGB(0x00FF00), GREEN = fromRGB(0x008000), AQUA = fromRGB(0x00FFFF),
            TEAL = fromRGB(0x008080), BLUE = fromRGB(0x0000FF), NAVY = fromRGB(0x000080), FUCHSIA = fromRGB(0xFF00FF),
            PURPLE = fromRGB(0x800080), ORANGE = fromRGB(0xFFA500);

    private final byte red, green, blue;

    private Color(int red, int green, int blue) {
        if (red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255)
            throw new IllegalArgumentException("Colour component out of range 0-255: " + red + "," + green + "," + blue);
        this.red = (byte) red; this.green = (byte) green; this.blue = (byte) blue;
    }

    public static Color fromRGB(int red, int green, int blue) { return new Color(red, green, blue); }

    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) throw new IllegalArgumentException("Extraneous data in: " + rgb);
        return new Color(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
    }

    public int getRed() { return red & 0xFF; }
    public int getGreen() { return green & 0xFF; }
    public int getBlue() { return blue & 0xFF; }
    public int asRGB() { return getRed() << 16 | getGreen() << 8 | getBlue(); }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("RED", getRed());
        map.put("BLUE", getBlue());
        map.put("GREEN", getGreen());
        return map;
    }

    public static Color deserialize(Map<String, Object> map) {
        return fromRGB(component(map, "RED"), component(map, "GREEN"), component(map, "BLUE"));
    }

    private static int component(Map<String, Object> map, String key) {
        if (map.get(key) instanceof Number value) return value.intValue();
        throw new IllegalArgumentException(key + "(" + map.get(key) + ") is not a number");
    }

    @Override public boolean equals(Object o) { return o instanceof Color c && c.asRGB() == asRGB(); }
    @Override public int hashCode() { return asRGB() ^ Color.class.hashCode(); }
    @Override public String toString() { return "Color:[rgb0x" + Integer.toHexString(asRGB()).toUpperCase() + "]"; }
}
