/* Stand-in for CraftBukkit's CraftBlockData (1.13+ block data on this 1.8 stand-in): a block material with its
   block states, read from and written as strings such as "minecraft:chest[facing=north]". Immutable. */
package org.bukkit.craftbukkit.v1_8_R3.block.data;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_8_R3.block.CraftBlockState;

public final class CraftBlockData implements BlockData {
    private final Material material;
    private final TreeMap<String, String> states;

    private CraftBlockData(Material material, TreeMap<String, String> states) {
        this.material = material;
        this.states = states;
    }

    public static CraftBlockData of(Material material) { return newData(material, null); }

    /**
     * As Bukkit's createBlockData: {@code material} may be null when {@code data} names it ("minecraft:stone"),
     * and {@code data} may be null or only the states ("[facing=north]") when the material is given.
     */
    public static CraftBlockData newData(Material material, String data) {
        if (material == null && (data == null || data.isEmpty())) throw new IllegalArgumentException("Must provide one of material or data");
        TreeMap<String, String> states = new TreeMap<>();
        if (data != null && !data.isEmpty()) {
            int bracket = data.indexOf('[');
            String id = (bracket < 0 ? data : data.substring(0, bracket)).trim();
            if (!id.isEmpty()) {
                Material named = Material.getMaterial(id.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", ""));
                if (named == null || (material != null && named != material)) throw new IllegalArgumentException("Could not parse data: " + data);
                material = named;
            }
            if (bracket >= 0) {
                if (!data.endsWith("]")) throw new IllegalArgumentException("Could not parse data: " + data);
                String body = data.substring(bracket + 1, data.length() - 1).trim();
                if (!body.isEmpty()) {
                    for (String pair : body.split(",")) {
                        int eq = pair.indexOf('=');
                        if (eq <= 0) throw new IllegalArgumentException("Could not parse data: " + data);
                        // Any key and value is accepted and lowercased, while CraftBukkit rejects
                        // properties the block does not have.
                        states.put(pair.substring(0, eq).trim().toLowerCase(Locale.ROOT), pair.substring(eq + 1).trim().toLowerCase(Locale.ROOT));
                    }
                }
            }
        }
        if (material == null) throw new IllegalArgumentException("Could not parse data: " + data);
        if (!material.isBlock()) throw new IllegalArgumentException("Cannot get data for not block " + material);
        return new CraftBlockData(material, states);
    }

    @Override public Material getMaterial() { return material; }
    @Override public String getAsString() { return getAsString(false); }

    @Override
    public String getAsString(boolean hideUnspecified) {
        // hideUnspecified is ignored in this stub; only states set explicitly are written.
        // CraftBukkit instead lists every state of the block when the flag is false.
        StringBuilder sb = new StringBuilder("minecraft:").append(material.name().toLowerCase(Locale.ROOT));
        if (!states.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<String, String> e : states.entrySet()) {
                if (!first) sb.append(',');
                sb.append(e.getKey()).append('=').append(e.getValue());
                first = false;
            }
            sb.append(']');
        }
        return sb.toString();
    }

    /** True for the same material when every state set on {@code data} has the same value here. */
    @Override
    public boolean matches(BlockData data) {
        if (!(data instanceof CraftBlockData other) || other.material != material) return false;
        for (Map.Entry<String, String> e : other.states.entrySet()) if (!e.getValue().equals(states.get(e.getKey()))) return false;
        return true;
    }

    @Override public BlockState createBlockState() { return CraftBlockState.create(this); }
    /**
     * Returns this same instance rather than a copy, as CraftBukkit's clone does.
     */
    @Override public CraftBlockData clone() { return this; }

    @Override public boolean equals(Object o) { return o instanceof CraftBlockData d && d.material == material && d.states.equals(states); }
    @Override public int hashCode() { return Objects.hash(material, states); }
    @Override public String toString() { return "CraftBlockData{" + getAsString() + "}"; }
}
