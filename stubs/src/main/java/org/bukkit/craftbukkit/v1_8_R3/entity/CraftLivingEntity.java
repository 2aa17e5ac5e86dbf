/* Stand-in for CraftBukkit's CraftLivingEntity: health, damage (with EntityDamageEvent / EntityDamageByEntityEvent,
   cancellable), death (unless a totem saves it: EntityResurrectEvent), healing (EntityRegainHealthEvent), potion
   effects that run out with the ticks (regeneration heals), fire damage, killer, gliding (harness glide(),
   EntityToggleGlideEvent), and launched ender pearls and arrows. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent.RegainReason;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public abstract class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private double health = 20, maxHealth = 20;
    private int maximumNoDamageTicks = 20, noDamageTicks, remainingAir = 300, maximumAir = 300, itemInUseTicks;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private Player killer;
    private boolean gliding;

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
        noDamageTicks = maximumNoDamageTicks;
        Entity attacker = source instanceof Projectile p && p.getShooter() instanceof Entity shooter ? shooter : source;
        if (attacker instanceof Player p && attacker != this) killer = p;
        health = Math.max(0, health - event.getDamage());
        if (health <= 0 && !resurrect(cause)) die();
        return true;
    }

    /** As 1.12: EntityResurrectEvent, cancelled unless a totem of undying is held (the void kills regardless);
     *  if not cancelled, the totem is used up and the entity lives on with 1 health, regeneration II and absorption II. */
    private boolean resurrect(DamageCause cause) {
        if (cause == DamageCause.VOID) return false;
        EntityResurrectEvent event = new EntityResurrectEvent(this);
        event.setCancelled(!holdsTotem(false));
        callEvent(event);
        if (event.isCancelled()) return false;
        holdsTotem(true);
        health = 1;
        clearPotionEffects();
        addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 900, 1));
        addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 100, 1));
        return true;
    }

    /** Whether a totem of undying is in hand; with {@code use}, one is used up. Mobs hold none here. */
    protected boolean holdsTotem(boolean use) { return false; }

    /** Fires EntityRegainHealthEvent; unless cancelled, adds its amount (up to the max health). Nothing for the dead. */
    public void heal(double amount, RegainReason reason) {
        if (dead || health <= 0) return;
        EntityRegainHealthEvent event = new EntityRegainHealthEvent(this, amount, reason);
        callEvent(event);
        if (!event.isCancelled()) health = Math.min(maxHealth, health + event.getAmount());
    }

    public boolean isGliding() { return gliding; }

    /** Harness: starts or stops gliding (EntityToggleGlideEvent, cancellable). Starting needs an elytra worn and
     *  no ground underfoot. */
    public boolean glide(boolean start) {
        if (gliding == start || start && (isOnGround() || !wearsElytra())) return false;
        EntityToggleGlideEvent event = new EntityToggleGlideEvent(this, start);
        callEvent(event);
        if (event.isCancelled()) return false;
        gliding = start;
        return true;
    }

    protected boolean wearsElytra() { return false; }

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

    @Override public void setRemainingAir(int ticks) { remainingAir = ticks; }
    @Override public void setMaximumAir(int ticks) { maximumAir = ticks; }
    @Override public int getMaximumNoDamageTicks() { return maximumNoDamageTicks; }
    @Override public void setMaximumNoDamageTicks(int ticks) { maximumNoDamageTicks = ticks; }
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
    @Override public void setItemInUseTicks(int ticks) { itemInUseTicks = ticks; }

    /** Only ender pearls and arrows can be launched here; the launch fires ProjectileLaunchEvent and a cancelled one is removed. */
    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile) {
        Location from = getEyeLocation();
        AbstractProjectile launched;
        if (EnderPearl.class.isAssignableFrom(projectile)) launched = new CraftEnderPearl(server, from, this);
        else if (Arrow.class.isAssignableFrom(projectile)) launched = new CraftArrow(server, from, this);
        else throw new IllegalArgumentException("Cannot launch " + projectile.getName());
        launched.setVelocity(from.getDirection().multiply(1.5));
        ProjectileLaunchEvent event = new ProjectileLaunchEvent(launched);
        callEvent(event);
        if (event.isCancelled()) launched.remove();
        @SuppressWarnings("unchecked") T result = (T) launched;
        return result;
    }

    /** Potion effects count down and run out (regeneration heals 1 every 50 >> amplifier ticks); burning deals 1
     *  damage a second; below y -64 the void deals 4 a tick; the no-damage time counts down; landing ends a glide. */
    @Override
    public void tick() {
        super.tick();
        if (getLocation().getY() < -64) damage(4, DamageCause.VOID);
        PotionEffect regen = effects.get(PotionEffectType.REGENERATION);
        if (regen != null && health < maxHealth && (50 >> regen.getAmplifier() <= 0 || regen.getDuration() % (50 >> regen.getAmplifier()) == 0))
            heal(1, RegainReason.MAGIC_REGEN);
        if (gliding && isOnGround()) glide(false);
        effects.replaceAll((type, e) -> new PotionEffect(type, e.getDuration() - 1, e.getAmplifier(), e.isAmbient(), e.hasParticles()));
        effects.values().removeIf(e -> e.getDuration() <= 0);
        if (noDamageTicks > 0) noDamageTicks--;
        if (getFireTicks() > 0 && getFireTicks() % 20 == 0 && !hasPotionEffect(PotionEffectType.FIRE_RESISTANCE)) damage(1, DamageCause.FIRE_TICK);
    }
}
