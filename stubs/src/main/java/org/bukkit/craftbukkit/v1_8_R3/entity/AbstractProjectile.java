/* Stand-in for CraftBukkit's AbstractProjectile: a projectile with its shooter. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.Projectile;
import org.bukkit.projectiles.ProjectileSource;

public abstract class AbstractProjectile extends CraftEntity implements Projectile {
    private ProjectileSource shooter;

    protected AbstractProjectile(CraftServer server, Location location, ProjectileSource shooter) {
        super(server, UUID.randomUUID(), location);
        this.shooter = shooter;
    }

    @Override public ProjectileSource getShooter() { return shooter; }
    /**
     * Fixed for every projectile; in the game an arrow measures 0.5.
     */
    @Override public double getWidth() { return 0.25; }
    @Override public double getHeight() { return 0.25; }
}
