/* Stand-in for CraftBukkit's CraftEntity: an entity held in memory by its CraftWorld, with location, velocity,
   fire, passenger and metadata. tick() is one game tick for it. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.metadata.MetadataMap;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public abstract class CraftEntity implements Entity {
    private static final AtomicInteger ENTITY_COUNT = new AtomicInteger();

    protected final CraftServer server;
    private final int entityId = ENTITY_COUNT.incrementAndGet();
    private final UUID uniqueId;
    private Location location;
    private Vector velocity = new Vector();
    private int fireTicks, ticksLived;
    private float fallDistance;
    protected boolean dead;
    private CraftEntity passenger, vehicle;
    private String customName;
    private boolean customNameVisible;
    private EntityDamageEvent lastDamageCause;
    private final MetadataMap metadata = new MetadataMap();

    /** Places the new entity at {@code location}, in that location's world. */
    protected CraftEntity(CraftServer server, UUID uniqueId, Location location) {
        if (location == null || !(location.getWorld() instanceof CraftWorld world)) throw new IllegalArgumentException("Location has no world");
        this.server = server;
        this.uniqueId = uniqueId;
        this.location = location.clone();
        // Joins the world on construction; CraftBukkit only wraps an entity the server already
        // made, and spawning happens elsewhere.
        world.addEntity(this);
    }

    protected void callEvent(Event event) { server.getPluginManager().callEvent(event); }

    @Override public Location getLocation() { return location.clone(); }

    @Override
    public Location getLocation(Location loc) {
        if (loc != null) {
            loc.setWorld(location.getWorld()); loc.setX(location.getX()); loc.setY(location.getY()); loc.setZ(location.getZ());
            loc.setYaw(location.getYaw()); loc.setPitch(location.getPitch());
        }
        return loc;
    }

    /** Moves the entity, changing the world it is listed in when needed. */
    protected void setLocation(Location to) {
        if (to == null || !(to.getWorld() instanceof CraftWorld newWorld)) throw new IllegalArgumentException("Location has no world");
        CraftWorld old = getWorld();
        location = to.clone();
        if (old != newWorld) {
            old.removeEntity(this);
            if (!dead) newWorld.addEntity(this);
        }
    }

    @Override public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    @Override public Vector getVelocity() { return velocity.clone(); }
    @Override public double getWidth() { return 0.5; }
    @Override public double getHeight() { return 0.5; }

    /** Standing on a block that is not air, at its top face. */
    @Override
    public boolean isOnGround() {
        double y = location.getY();
        // Worked out from the position on each call; CraftBukkit reports the ground flag the
        // server sets while moving the entity. For example, y 64.0 above stone is on the ground,
        // and y 64.2 is not.
        return y == Math.floor(y) && !getWorld().getBlockAt(location.getBlockX(), location.getBlockY() - 1, location.getBlockZ()).isEmpty();
    }

    @Override public CraftWorld getWorld() { return (CraftWorld) location.getWorld(); }
    @Override public boolean teleport(Location location) { return teleport(location, TeleportCause.PLUGIN); }

    /** As CraftBukkit 1.8: refused for a dead entity or one that carries a passenger; leaves its vehicle first. */
    @Override
    public boolean teleport(Location location, TeleportCause cause) {
        if (dead || passenger != null) return false;
        leaveVehicle();
        setLocation(location);
        return true;
    }

    @Override public boolean teleport(Entity destination) { return teleport(destination.getLocation()); }
    @Override public boolean teleport(Entity destination, TeleportCause cause) { return teleport(destination.getLocation(), cause); }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> list = new java.util.ArrayList<>(getWorld().getNearbyEntities(location, x, y, z));
        list.remove(this);
        return list;
    }

    @Override public int getEntityId() { return entityId; }
    @Override public int getFireTicks() { return fireTicks; }
    @Override public void setFireTicks(int ticks) { fireTicks = ticks; }

    @Override
    public void remove() {
        dead = true;
        eject();
        leaveVehicle();
        getWorld().removeEntity(this);
    }

    @Override public boolean isDead() { return dead; }
    @Override public boolean isValid() { return !dead; }
    @Override public CraftServer getServer() { return server; }

    @Override
    public String getName() {
        if (customName != null) return customName;
        String name = getType().getName();
        return name == null ? getType().name() : name;
    }

    @Override public Entity getPassenger() { return passenger; }

    @Override public boolean isEmpty() { return passenger == null; }

    @Override
    public boolean eject() {
        if (passenger == null) return false;
        passenger.vehicle = null;
        passenger = null;
        return true;
    }

    @Override public void setFallDistance(float distance) { fallDistance = distance; }
    @Override public void setLastDamageCause(EntityDamageEvent event) { lastDamageCause = event; }
    @Override public EntityDamageEvent getLastDamageCause() { return lastDamageCause; }
    @Override public UUID getUniqueId() { return uniqueId; }
    @Override public int getTicksLived() { return ticksLived; }

    @Override
    public void setTicksLived(int value) {
        if (value <= 0) throw new IllegalArgumentException("Age must be at least 1 tick");
        ticksLived = value;
    }

    @Override
    public boolean leaveVehicle() {
        if (vehicle == null) return false;
        vehicle.passenger = null;
        vehicle = null;
        return true;
    }

    @Override public Entity getVehicle() { return vehicle; }
    @Override public void setCustomName(String name) { customName = name; }
    @Override public void setCustomNameVisible(boolean flag) { customNameVisible = flag; }
    /**
     * A new plain API object on each call, whose methods throw UnsupportedOperationException;
     * CraftBukkit returns its own implementation.
     */
    @Override public Spigot spigot() { return new Spigot(); }

    /** One game tick: age and burning time. */
    public void tick() {
        ticksLived++;
        if (fireTicks > 0) fireTicks--;
    }

    @Override public void setMetadata(String key, MetadataValue value) { metadata.setMetadata(key, value); }
    @Override public List<MetadataValue> getMetadata(String key) { return metadata.getMetadata(key); }
    @Override public boolean hasMetadata(String key) { return metadata.hasMetadata(key); }
    @Override public void removeMetadata(String key, Plugin plugin) { metadata.removeMetadata(key, plugin); }

    @Override public boolean equals(Object obj) { return obj instanceof CraftEntity e && e.entityId == entityId; }
    @Override public int hashCode() { return 29 * 7 + entityId; }
    @Override public String toString() { return getClass().getSimpleName() + "{id=" + entityId + '}'; }
}
