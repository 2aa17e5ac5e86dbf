/* Stand-in for Bukkit's org.bukkit.potion.PotionEffect: an effect type with duration (ticks) and amplifier. */
package org.bukkit.potion;

import java.util.Objects;
import org.bukkit.entity.LivingEntity;

/**
 * Unlike Bukkit's PotionEffect, this stub does not implement ConfigurationSerializable, so there
 * is no serialize map and no constructor from a map.
 */
public class PotionEffect {
    private final int amplifier;
    private final int duration;
    private final PotionEffectType type;
    private final boolean ambient;
    private final boolean particles;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        if (type == null) throw new IllegalArgumentException("effect type cannot be null");
        this.type = type; this.duration = duration; this.amplifier = amplifier; this.ambient = ambient; this.particles = particles;
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient) { this(type, duration, amplifier, ambient, true); }
    public PotionEffect(PotionEffectType type, int duration, int amplifier) { this(type, duration, amplifier, true); }

    public boolean apply(LivingEntity entity) { return entity.addPotionEffect(this); }
    public int getAmplifier() { return amplifier; }
    public int getDuration() { return duration; }
    public PotionEffectType getType() { return type; }
    public boolean isAmbient() { return ambient; }
    public boolean hasParticles() { return particles; }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PotionEffect o && type.equals(o.type) && ambient == o.ambient && amplifier == o.amplifier
                && duration == o.duration && particles == o.particles;
    }

    @Override public int hashCode() { return Objects.hash(type, amplifier, duration, ambient, particles); }
    @Override public String toString() { return type.getName() + (ambient ? ":(" : ":") + duration + "t-x" + amplifier + (ambient ? ")" : ""); }
}
