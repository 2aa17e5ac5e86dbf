/* Stand-in for CraftBukkit's CraftEnderPearl: a thrown pearl. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.EntityType;
import org.bukkit.projectiles.ProjectileSource;

public class CraftEnderPearl extends AbstractProjectile implements EnderPearl {
    public CraftEnderPearl(CraftServer server, Location location, ProjectileSource shooter) {
        super(server, location, shooter);
    }

    @Override public EntityType getType() { return EntityType.ENDER_PEARL; }
}
