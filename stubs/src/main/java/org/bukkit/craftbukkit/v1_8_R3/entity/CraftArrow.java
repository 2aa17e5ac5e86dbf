/* Stand-in for CraftBukkit's CraftArrow. Harness hits, as a 1.8 arrow: ProjectileHitEvent first; an arrow that hits an
   entity deals ceil(speed * 2) projectile damage and is removed (it drops away if the damage was refused); one that
   hits a block sticks there, still, and despawns after 1200 ticks. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public class CraftArrow extends AbstractProjectile implements Arrow {
    private int ticksInGround = -1;

    public CraftArrow(CraftServer server, Location location, ProjectileSource shooter) {
        super(server, location, shooter);
    }

    @Override public EntityType getType() { return EntityType.ARROW; }

    public boolean isInGround() { return ticksInGround >= 0; }

    @Override
    public void hit(Location at) {
        if (isDead() || isInGround()) return;
        callHitEvent();
        if (isDead()) return;
        setLocation(at);
        setVelocity(new Vector());
        ticksInGround = 0;
    }

    /** Harness: the arrow hits {@code target}. */
    public void hit(CraftLivingEntity target) {
        if (isDead() || isInGround()) return;
        callHitEvent();
        if (isDead()) return;
        if (target.damage(Math.ceil(getVelocity().length() * 2), this, DamageCause.PROJECTILE)) remove();
        else setVelocity(getVelocity().multiply(-0.1));
    }

    @Override
    public void tick() {
        super.tick();
        if (isInGround() && ++ticksInGround >= 1200) remove();
    }
}
