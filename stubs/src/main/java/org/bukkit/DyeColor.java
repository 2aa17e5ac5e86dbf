/* Stand-in for Bukkit's org.bukkit.DyeColor (1.8.8 names and data values). */
package org.bukkit;

public enum DyeColor {
    WHITE(0x0, 0xF, 0xFFFFFF), ORANGE(0x1, 0xE, 0xD87F33), MAGENTA(0x2, 0xD, 0xB24CD8), LIGHT_BLUE(0x3, 0xC, 0x6699D8),
    YELLOW(0x4, 0xB, 0xE5E533), LIME(0x5, 0xA, 0x7FCC19), PINK(0x6, 0x9, 0xF27FA5), GRAY(0x7, 0x8, 0x4C4C4C),
    SILVER(0x8, 0x7, 0x999999), CYAN(0x9, 0x6, 0x4C7F99), PURPLE(0xA, 0x5, 0x7F3FB2), BLUE(0xB, 0x4, 0x334CB2),
    BROWN(0xC, 0x3, 0x664C33), GREEN(0xD, 0x2, 0x667F33), RED(0xE, 0x1, 0x993333), BLACK(0xF, 0x0, 0x191919);

    private final byte woolData, dyeData;
    private final Color color;

    DyeColor(int woolData, int dyeData, int rgb) {
        this.woolData = (byte) woolData; this.dyeData = (byte) dyeData; this.color = Color.fromRGB(rgb);
    }

    public byte getWoolData() { return woolData; }
    public byte getDyeData() { return dyeData; }
    public Color getColor() { return color; }

    public static DyeColor getByWoolData(byte data) {
        for (DyeColor c : values()) if (c.woolData == data) return c;
        return null;
    }

    public static DyeColor getByDyeData(byte data) {
        for (DyeColor c : values()) if (c.dyeData == data) return c;
        return null;
    }

    public static DyeColor getByColor(Color color) {
        for (DyeColor c : values()) if (c.color.equals(color)) return c;
        return null;
    }
}
