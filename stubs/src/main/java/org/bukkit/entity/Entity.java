/* Stand-in for Bukkit's org.bukkit.entity.Entity (1.8.8 API shape, plus getName and Spigot as newer Bukkit has them). */
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.Vector;

/**
 * Declares part of Bukkit's Entity; setPassenger, playEffect and other members are absent.
 */
public interface Entity extends Metadatable {
    Location getLocation();
    Location getLocation(Location loc);
    void setVelocity(Vector velocity);
    Vector getVelocity();
    double getHeight();
    double getWidth();
    boolean isOnGround();
    World getWorld();
    boolean teleport(Location location);
    boolean teleport(Location location, TeleportCause cause);
    boolean teleport(Entity destination);
    boolean teleport(Entity destination, TeleportCause cause);
    List<Entity> getNearbyEntities(double x, double y, double z);
    int getEntityId();
    int getFireTicks();
    void setFireTicks(int ticks);
    void remove();
    boolean isDead();
    boolean isValid();
    Server getServer();
    String getName();
    Entity getPassenger();
    boolean isEmpty();
    boolean eject();
    void setFallDistance(float distance);
    void setLastDamageCause(EntityDamageEvent event);
    EntityDamageEvent getLastDamageCause();
    UUID getUniqueId();
    int getTicksLived();
    void setTicksLived(int value);
    EntityType getType();
    boolean leaveVehicle();
    Entity getVehicle();
    void setCustomName(String name);
    void setCustomNameVisible(boolean flag);
    Spigot spigot();

    class Spigot extends CommandSender.Spigot {
    }
}
