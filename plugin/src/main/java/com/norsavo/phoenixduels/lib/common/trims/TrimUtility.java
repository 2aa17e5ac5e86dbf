package com.norsavo.phoenixduels.lib.common.trims;

import com.norsavo.phoenixduels.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Helpers for the armor trim registries and their per-key permission gating, keeping
 * permission prefixes, name formatting and icons consistent.
 */
public final class TrimUtility {

    public static final String PERM_PATTERN_PREFIX  = "norsavo.trim.pattern.";
    public static final String PERM_MATERIAL_PREFIX = "norsavo.trim.material.";

    private TrimUtility() {}

    /** {@code true} on 1.20+ servers where the trim API exists. */
    public static boolean isSupported() {
        // Any failure while reading the server version counts as unsupported.
        try { return ServerVersion.isGreaterEqualThan(ServerVersion.v1_20_R1); }
        catch (Throwable ignored) { return false; }
    }

    /** All trim patterns the server knows about. Built on each call. */
    public static List<NamespacedKey> patternKeys() {
        // Registry.TRIM_PATTERN exists only on servers with the trim API; check isSupported first.
        List<NamespacedKey> out = new ArrayList<>();
        for (TrimPattern p : Registry.TRIM_PATTERN) out.add(p.getKey());
        return out;
    }

    /** All trim materials the server knows about. */
    public static List<NamespacedKey> materialKeys() {
        List<NamespacedKey> out = new ArrayList<>();
        for (TrimMaterial m : Registry.TRIM_MATERIAL) out.add(m.getKey());
        return out;
    }

    public static String patternPermission(NamespacedKey key) {
        // Uses only the key path, so "minecraft:coast" and "other:coast" share the permission
        // "norsavo.trim.pattern.coast".
        return PERM_PATTERN_PREFIX + key.getKey();
    }

    public static String materialPermission(NamespacedKey key) {
        return PERM_MATERIAL_PREFIX + key.getKey();
    }

    /** A null viewer always passes. */
    public static boolean canUsePattern(Player viewer, NamespacedKey key) {
        return viewer == null || viewer.hasPermission(patternPermission(key));
    }

    public static boolean canUseMaterial(Player viewer, NamespacedKey key) {
        return viewer == null || viewer.hasPermission(materialPermission(key));
    }

    /**
     * Replaces {@code _} with spaces and capitalises the first letter of each word,
     * e.g. {@code coast} → "Coast".
     */
    public static String prettyName(NamespacedKey key) {
        // Only the key path is used; letters after the first of each word keep their case. For
        // example, "a_b" becomes "A B".
        String n = key.getKey().replace('_', ' ');
        StringBuilder sb = new StringBuilder(n.length());
        boolean cap = true;
        for (int i = 0; i < n.length(); i++) {
            char c = n.charAt(i);
            if (Character.isWhitespace(c)) { cap = true; sb.append(c); }
            else if (cap) { sb.append(Character.toUpperCase(c)); cap = false; }
            else { sb.append(c); }
        }
        return sb.toString();
    }

    /**
     * Icon item for a trim material: the underlying ingot, gem or other ingredient.
     * Unknown keys fall back to an iron ingot.
     */
    public static XMaterial materialIcon(NamespacedKey key) {
        // Matches on the path case-insensitively; the namespace is ignored.
        switch (key.getKey().toLowerCase(Locale.ROOT)) {
            case "iron":     return XMaterial.IRON_INGOT;
            case "copper":   return XMaterial.COPPER_INGOT;
            case "gold":     return XMaterial.GOLD_INGOT;
            case "lapis":    return XMaterial.LAPIS_LAZULI;
            case "emerald":  return XMaterial.EMERALD;
            case "diamond":  return XMaterial.DIAMOND;
            case "netherite":return XMaterial.NETHERITE_INGOT;
            case "redstone": return XMaterial.REDSTONE;
            case "amethyst": return XMaterial.AMETHYST_SHARD;
            case "quartz":   return XMaterial.QUARTZ;
            case "resin": {
                // Fall back to brick where resin brick doesn't exist.
                XMaterial m = tryParse("RESIN_BRICK");
                return m != null ? m : XMaterial.BRICK;
            }
            default:         return XMaterial.IRON_INGOT;
        }
    }

    /**
     * Smithing template item for a trim pattern, or paper if no matching template exists.
     */
    public static XMaterial patternIcon(NamespacedKey key) {
        // For example, "coast" looks up COAST_ARMOR_TRIM_SMITHING_TEMPLATE.
        XMaterial m = tryParse(key.getKey().toUpperCase(Locale.ROOT) + "_ARMOR_TRIM_SMITHING_TEMPLATE");
        return m != null ? m : XMaterial.PAPER;
    }

    private static XMaterial tryParse(String name) {
        // Returns null for a name that is not an enum constant of the loaded XMaterial.
        try { return XMaterial.valueOf(name); } catch (IllegalArgumentException ex) { return null; }
    }
}
