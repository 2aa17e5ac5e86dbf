// Stand-in for Bukkit's org.bukkit.inventory.meta.trim.ArmorTrim (1.20+): a trim material with a trim pattern.
package org.bukkit.inventory.meta.trim;

import java.util.Objects;

public class ArmorTrim {

    private final TrimMaterial material;
    private final TrimPattern pattern;

    public ArmorTrim(TrimMaterial material, TrimPattern pattern) {
        // A null material or pattern throws NullPointerException here, unlike Bukkit, whose
        // constructor throws IllegalArgumentException.
        this.material = Objects.requireNonNull(material, "material");
        this.pattern = Objects.requireNonNull(pattern, "pattern");
    }

    public TrimMaterial getMaterial() {
        return material;
    }

    public TrimPattern getPattern() {
        return pattern;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ArmorTrim other && material.equals(other.material) && pattern.equals(other.pattern);
    }

    @Override
    public int hashCode() {
        return Objects.hash(material, pattern);
    }
}
