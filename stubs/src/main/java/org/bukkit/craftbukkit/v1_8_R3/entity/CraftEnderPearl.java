/* Stand-in for CraftBukkit's CraftEnderPearl: a thrown pearl. The harness hit() lands it: the shooting player is
   teleported there (PlayerTeleportEvent, cause ENDER_PEARL) and takes 5 fall damage, then ProjectileHitEvent fires,
   as on a 1.8 server. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.projectiles.ProjectileSource;

public class CraftEnderPearl extends AbstractProjectile implements EnderPearl {
    public CraftEnderPearl(CraftServer server, Location location, ProjectileSource shooter) {
        super(server, location, shooter);
    }

    @Override public EntityType getType() { return EntityType.ENDER_PEARL; }

    /** Harness: the pearl lands at {@code at}. */
    @Override
    public void hit(Location at) {
        if (isDead()) return;
        remove();
        if (getShooter() instanceof CraftPlayer player && player.isOnline() && !player.isDead() && player.getWorld() == at.getWorld()) {
            Location target = at.clone();
            Location current = player.getLocation();
            target.setYaw(current.getYaw());
            target.setPitch(current.getPitch());
            if (player.teleport(target, TeleportCause.ENDER_PEARL)) {
                player.setFallDistance(0);
                player.damage(5, null, DamageCause.FALL);
            }
        }
        callHitEvent();
    }
}
