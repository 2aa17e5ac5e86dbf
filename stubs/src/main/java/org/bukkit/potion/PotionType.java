/* Stand-in for Bukkit's org.bukkit.potion.PotionType (1.8.8 shape). */
package org.bukkit.potion;

/**
 * Unlike Bukkit's enum, this stub has no getDamageValue, getEffectType or getById.
 */
public enum PotionType {
    WATER(0, null, 0), REGEN(1, PotionEffectType.REGENERATION, 2), SPEED(2, PotionEffectType.SPEED, 2),
    FIRE_RESISTANCE(3, PotionEffectType.FIRE_RESISTANCE, 1), POISON(4, PotionEffectType.POISON, 2),
    INSTANT_HEAL(5, PotionEffectType.HEAL, 2), NIGHT_VISION(6, PotionEffectType.NIGHT_VISION, 1),
    WEAKNESS(8, PotionEffectType.WEAKNESS, 1), STRENGTH(9, PotionEffectType.INCREASE_DAMAGE, 2),
    SLOWNESS(10, PotionEffectType.SLOW, 1), JUMP(11, PotionEffectType.JUMP, 2), INSTANT_DAMAGE(12, PotionEffectType.HARM, 2),
    WATER_BREATHING(13, PotionEffectType.WATER_BREATHING, 1), INVISIBILITY(14, PotionEffectType.INVISIBILITY, 1);

    private final int damageValue, maxLevel;
    private final PotionEffectType effect;

    PotionType(int damageValue, PotionEffectType effect, int maxLevel) {
        this.damageValue = damageValue; this.effect = effect; this.maxLevel = maxLevel;
    }

    public int getMaxLevel() { return maxLevel; }
    public boolean isInstant() { return effect != null && effect.isInstant(); }

    public static PotionType getByEffect(PotionEffectType effectType) {
        if (effectType == null) return WATER;
        for (PotionType type : values()) if (effectType.equals(type.effect)) return type;
        return null;
    }
}
