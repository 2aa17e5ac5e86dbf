/* Stand-in for Bukkit's org.bukkit.potion.PotionEffectType (1.8.8 shape: the effect types as constants, found by id or name). */
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class PotionEffectType {
    private static final PotionEffectType[] byId = new PotionEffectType[24];
    private static final Map<String, PotionEffectType> byName = new HashMap<>();

    public static final PotionEffectType SPEED = of(1, "SPEED", false);
    public static final PotionEffectType SLOW = of(2, "SLOW", false);
    public static final PotionEffectType FAST_DIGGING = of(3, "FAST_DIGGING", false);
    public static final PotionEffectType SLOW_DIGGING = of(4, "SLOW_DIGGING", false);
    public static final PotionEffectType INCREASE_DAMAGE = of(5, "INCREASE_DAMAGE", false);
    public static final PotionEffectType HEAL = of(6, "HEAL", true);
    public static final PotionEffectType HARM = of(7, "HARM", true);
    public static final PotionEffectType JUMP = of(8, "JUMP", false);
    public static final PotionEffectType CONFUSION = of(9, "CONFUSION", false);
    public static final PotionEffectType REGENERATION = of(10, "REGENERATION", false);
    public static final PotionEffectType DAMAGE_RESISTANCE = of(11, "DAMAGE_RESISTANCE", false);
    public static final PotionEffectType FIRE_RESISTANCE = of(12, "FIRE_RESISTANCE", false);
    public static final PotionEffectType WATER_BREATHING = of(13, "WATER_BREATHING", false);
    public static final PotionEffectType INVISIBILITY = of(14, "INVISIBILITY", false);
    public static final PotionEffectType BLINDNESS = of(15, "BLINDNESS", false);
    public static final PotionEffectType NIGHT_VISION = of(16, "NIGHT_VISION", false);
    public static final PotionEffectType HUNGER = of(17, "HUNGER", false);
    public static final PotionEffectType WEAKNESS = of(18, "WEAKNESS", false);
    public static final PotionEffectType POISON = of(19, "POISON", false);
    public static final PotionEffectType WITHER = of(20, "WITHER", false);
    public static final PotionEffectType HEALTH_BOOST = of(21, "HEALTH_BOOST", false);
    public static final PotionEffectType ABSORPTION = of(22, "ABSORPTION", false);
    public static final PotionEffectType SATURATION = of(23, "SATURATION", true);

    private final int id;

    protected PotionEffectType(int id) { this.id = id; }

    /**
     * In Bukkit the constants are wrappers that the server fills in through
     * registerPotionEffectType. Here each constant registers itself in byId and byName when the
     * class loads, so getById, getByName and getName work without a server.
     */
    private static PotionEffectType of(int id, String name, boolean instant) {
        PotionEffectType type = new PotionEffectType(id) {
            @Override public String getName() { return name; }
            @Override public boolean isInstant() { return instant; }
        };
        byId[id] = type;
        byName.put(name.toLowerCase(Locale.ENGLISH), type);
        return type;
    }

    public int getId() { return id; }
    public abstract String getName();
    public abstract boolean isInstant();

    @Override public boolean equals(Object obj) { return obj instanceof PotionEffectType o && o.id == id; }
    @Override public int hashCode() { return id; }
    @Override public String toString() { return "PotionEffectType[" + id + ", " + getName() + "]"; }

    public static PotionEffectType getById(int id) { return id >= byId.length || id < 0 ? null : byId[id]; }

    public static PotionEffectType getByName(String name) {
        if (name == null) throw new IllegalArgumentException("name cannot be null");
        return byName.get(name.toLowerCase(Locale.ENGLISH));
    }

    public static PotionEffectType[] values() { return java.util.Arrays.copyOfRange(byId, 1, byId.length); }
}
