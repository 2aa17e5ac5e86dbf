/* Stand-in for CraftBukkit's CraftEnderPearl: a thrown pearl. The harness hit() lands it: the shooting player is
   teleported there (PlayerTeleportEvent, cause ENDER_PEARL) and takes 5 fall damage, as on a 1.8 server. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.projectiles.ProjectileSource;

public class CraftEnderPearl extends CraftEntity implements EnderPearl {
    private ProjectileSource shooter;
    private boolean bounce;

    public CraftEnderPearl(CraftServer server, Location location, ProjectileSource shooter) {
        super(server, UUID.randomUUID(), location);
        this.shooter = shooter;
    }

    @Override public ProjectileSource getShooter() { return shooter; }
    @Override public void setShooter(ProjectileSource source) { shooter = source; }
    @Override public boolean doesBounce() { return bounce; }
    @Override public void setBounce(boolean doesBounce) { bounce = doesBounce; }
    @Override public EntityType getType() { return EntityType.ENDER_PEARL; }
    @Override public double getWidth() { return 0.25; }
    @Override public double getHeight() { return 0.25; }

    /** Harness: the pearl lands at {@code at}. */
    public void hit(Location at) {
        if (isDead()) return;
        remove();
        if (shooter instanceof CraftPlayer player && player.isOnline() && !player.isDead() && player.getWorld() == at.getWorld()) {
            Location target = at.clone();
            Location current = player.getLocation();
            target.setYaw(current.getYaw());
            target.setPitch(current.getPitch());
            if (player.teleport(target, TeleportCause.ENDER_PEARL)) {
                player.setFallDistance(0);
                player.damage(5, null, DamageCause.FALL);
            }
        }
    }
}
