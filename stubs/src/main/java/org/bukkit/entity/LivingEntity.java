/* Stand-in for Bukkit's org.bukkit.entity.LivingEntity (1.8.8 API shape, plus setItemInUseTicks). */
package org.bukkit.entity;

import java.util.Collection;
import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Declares part of Bukkit's LivingEntity; getEquipment, getLineOfSight and leash methods, among
 * others, are absent.
 */
public interface LivingEntity extends Damageable, ProjectileSource {
    double getEyeHeight();
    Location getEyeLocation();
    void setRemainingAir(int ticks);
    void setMaximumAir(int ticks);
    int getMaximumNoDamageTicks();
    void setMaximumNoDamageTicks(int ticks);
    void setNoDamageTicks(int ticks);
    Player getKiller();
    boolean addPotionEffect(PotionEffect effect);
    boolean addPotionEffect(PotionEffect effect, boolean force);
    boolean addPotionEffects(Collection<PotionEffect> effects);
    boolean hasPotionEffect(PotionEffectType type);
    void removePotionEffect(PotionEffectType type);
    Collection<PotionEffect> getActivePotionEffects();
    void setItemInUseTicks(int ticks);
}
