/* Stand-in for Bukkit's org.bukkit.WorldType (1.8.8 names). */
package org.bukkit;

public enum WorldType {
    NORMAL("DEFAULT"), FLAT("FLAT"), VERSION_1_1("DEFAULT_1_1"), LARGE_BIOMES("LARGEBIOMES"), AMPLIFIED("AMPLIFIED"), CUSTOMIZED("CUSTOMIZED");

    private final String name;

    WorldType(String name) { this.name = name; }

    public String getName() { return name; }

    /**
     * A null name gives null here; Bukkit throws instead.
     */
    public static WorldType getByName(String name) {
        for (WorldType type : values()) if (type.name.equalsIgnoreCase(name)) return type;
        return null;
    }
}
