/* Stand-in for CraftBukkit's CraftArrow. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.projectiles.ProjectileSource;

public class CraftArrow extends AbstractProjectile implements Arrow {
    public CraftArrow(CraftServer server, Location location, ProjectileSource shooter) {
        super(server, location, shooter);
    }

    @Override public EntityType getType() { return EntityType.ARROW; }
}
