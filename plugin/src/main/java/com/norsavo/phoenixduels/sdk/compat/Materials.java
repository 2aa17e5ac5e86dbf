package com.norsavo.phoenixduels.sdk.compat;

import java.util.Optional;

import org.bukkit.Material;

/**
 * Looks materials up by name, for names that older servers do not know.
 */
public final class Materials {

    private Materials() {
    }

    /** The material of that name, or empty when this server does not know it. */
    public static Optional<Material> match(String name) {
        return Optional.ofNullable(name == null ? null : Material.matchMaterial(name));
    }

    public static Material orElse(String name, Material fallback) {
        return match(name).orElse(fallback);
    }

    /** The material of that name; BARRIER when this server does not know it. */
    public static Material of(String name) {
        return orElse(name, Material.BARRIER);
    }
}
