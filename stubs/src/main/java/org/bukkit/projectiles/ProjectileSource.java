/* Stand-in for Bukkit's org.bukkit.projectiles.ProjectileSource. */
package org.bukkit.projectiles;

import org.bukkit.entity.Projectile;

/**
 * Lacks Bukkit's overload that also takes a velocity Vector.
 */
public interface ProjectileSource {
    <T extends Projectile> T launchProjectile(Class<? extends T> projectile);
}
