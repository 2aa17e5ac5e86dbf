/* Stand-in for CraftBukkit's CraftLivingEntity: health, damage (with EntityDamageEvent / EntityDamageByEntityEvent,
   cancellable), death, potion effects that run out with the ticks, fire damage, killer, and thrown ender pearls. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public abstract class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private double health = 20, maxHealth = 20, lastDamage;
    private int maximumNoDamageTicks = 20, noDamageTicks, remainingAir = 300, maximumAir = 300, itemInUseTicks;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private Player killer;

    protected CraftLivingEntity(CraftServer server, UUID uniqueId, Location location) {
        super(server, uniqueId, location);
    }

    @Override public double getHealth() { return health; }

    /** As CraftBukkit 1.8: out of range throws; 0 kills. */
    @Override
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + ", but was " + health);
        this.health = health;
        if (health == 0 && !dead) die();
    }

    @Override public double getMaxHealth() { return maxHealth; }

    @Override
    public void setMaxHealth(double amount) {
        if (amount <= 0) throw new IllegalArgumentException("Max health must be greater than 0");
        maxHealth = amount;
        if (health > amount) health = amount;
    }

    @Override public void resetMaxHealth() { setMaxHealth(20); }
    @Override public void damage(double amount) { damage(amount, (Entity) null); }

    @Override
    public void damage(double amount, Entity source) {
        damage(amount, source, source == null ? DamageCause.CUSTOM : source instanceof Projectile ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK);
    }

    /** Harness: damage with a cause (VOID, LAVA, FALL, ...), as the world would deal it. */
    public boolean damage(double amount, DamageCause cause) { return damage(amount, null, cause); }

    /** Fires the damage event; unless it is cancelled, takes its damage from the health and dies at 0. */
    public boolean damage(double amount, Entity source, DamageCause cause) {
        if (dead || !canBeHurtBy(cause)) return false;
        EntityDamageEvent event = source == null ? new EntityDamageEvent(this, cause, amount) : new EntityDamageByEntityEvent(source, this, cause, amount);
        callEvent(event);
        if (event.isCancelled()) return false;
        setLastDamageCause(event);
        lastDamage = event.getDamage();
        noDamageTicks = maximumNoDamageTicks;
        Entity attacker = source instanceof Projectile p && p.getShooter() instanceof Entity shooter ? shooter : source;
        if (attacker instanceof Player p && attacker != this) killer = p;
        health = Math.max(0, health - event.getDamage());
        if (health <= 0) die();
        return true;
    }

    protected boolean canBeHurtBy(DamageCause cause) { return true; }

    /** Death of a mob: it is removed from the world. */
    protected void die() {
        health = 0;
        remove();
    }

    @Override public double getEyeHeight() { return getHeight() * 0.85; }

    @Override
    public Location getEyeLocation() {
        Location loc = getLocation();
        loc.setY(loc.getY() + getEyeHeight());
        return loc;
    }

    @Override public int getRemainingAir() { return remainingAir; }
    @Override public void setRemainingAir(int ticks) { remainingAir = ticks; }
    @Override public int getMaximumAir() { return maximumAir; }
    @Override public void setMaximumAir(int ticks) { maximumAir = ticks; }
    @Override public int getMaximumNoDamageTicks() { return maximumNoDamageTicks; }
    @Override public void setMaximumNoDamageTicks(int ticks) { maximumNoDamageTicks = ticks; }
    @Override public double getLastDamage() { return lastDamage; }
    @Override public void setLastDamage(double damage) { lastDamage = damage; }
    @Override public int getNoDamageTicks() { return noDamageTicks; }
    @Override public void setNoDamageTicks(int ticks) { noDamageTicks = ticks; }
    @Override public Player getKiller() { return killer; }
    protected void setKiller(Player killer) { this.killer = killer; }
    @Override public boolean addPotionEffect(PotionEffect effect) { return addPotionEffect(effect, false); }

    /** As CraftBukkit 1.8: an effect of a type already active is refused unless forced, then replaces it. */
    @Override
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        if (effects.containsKey(effect.getType())) {
            if (!force) return false;
            removePotionEffect(effect.getType());
        }
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public boolean addPotionEffects(Collection<PotionEffect> effects) {
        boolean success = true;
        for (PotionEffect effect : effects) success &= addPotionEffect(effect);
        return success;
    }

    @Override public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    @Override public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    @Override public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
    protected void clearPotionEffects() { effects.clear(); }
    @Override public int getItemInUseTicks() { return itemInUseTicks; }
    @Override public void setItemInUseTicks(int ticks) { itemInUseTicks = ticks; }

    /** Only ender pearls can be thrown here; the throw fires ProjectileLaunchEvent and a cancelled throw is removed. */
    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile) {
        if (!EnderPearl.class.isAssignableFrom(projectile)) throw new IllegalArgumentException("Cannot launch " + projectile.getName());
        Location from = getEyeLocation();
        CraftEnderPearl pearl = new CraftEnderPearl(server, from, this);
        pearl.setVelocity(from.getDirection().multiply(1.5));
        ProjectileLaunchEvent event = new ProjectileLaunchEvent(pearl);
        callEvent(event);
        if (event.isCancelled()) pearl.remove();
        @SuppressWarnings("unchecked") T result = (T) pearl;
        return result;
    }

    /** Potion effects count down and run out; burning deals 1 damage a second; below y -64 the void deals 4 a tick;
     *  the no-damage time counts down. */
    @Override
    public void tick() {
        super.tick();
        if (getLocation().getY() < -64) damage(4, DamageCause.VOID);
        effects.replaceAll((type, e) -> new PotionEffect(type, e.getDuration() - 1, e.getAmplifier(), e.isAmbient(), e.hasParticles()));
        effects.values().removeIf(e -> e.getDuration() <= 0);
        if (noDamageTicks > 0) noDamageTicks--;
        if (getFireTicks() > 0 && getFireTicks() % 20 == 0 && !hasPotionEffect(PotionEffectType.FIRE_RESISTANCE)) damage(1, DamageCause.FIRE_TICK);
    }
}
