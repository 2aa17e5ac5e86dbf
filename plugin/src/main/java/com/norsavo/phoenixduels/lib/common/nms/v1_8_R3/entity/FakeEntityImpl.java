/*
 * Keeps a fake entity's state in an NMS entity object and turns that state into packets. The
 * constructor copies a Bukkit location into the NMS entity, setPosition moves it later, and
 * getLocation reads the coordinates and rotation back out, joined with the Bukkit world stored at
 * construction. Each prepare method builds a new packet wrapper around this entity, and subclasses
 * swap the spawn packet and narrow the NMS type.
 */
package com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.entity;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.packets.FakePacket;
import com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.packets.WrappedEntityDestroyPacket;
import com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.packets.WrappedEntityMetadataPacket;
import com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.packets.WrappedEntityTeleportPacket;
import com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.packets.WrappedSpawnEntityPacket;

import lombok.Getter;

import net.minecraft.server.v1_8_R3.DataWatcher;
import net.minecraft.server.v1_8_R3.Entity;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * A 1.8 fake entity: an NMS entity that is never added to a world, used only to build packets.
 * Its id comes from the server's entity counter, so it cannot clash with a real entity.
 */
public abstract class FakeEntityImpl implements FakeEntity {

    @Getter private final FakeEntityType type;
    private final Entity nmsEntity;
    private final World world;

    protected FakeEntityImpl(FakeEntityType type, Entity nmsEntity, Location location) {
        this.type = type;
        this.nmsEntity = nmsEntity;
        // Kept here because getLocation needs a Bukkit world, and the text-display subclass builds
        // its NMS entity with a null world.
        this.world = location.getWorld();
        // Sets the coordinates together with yaw and pitch, so the entity faces the way the
        // location does.
        nmsEntity.setLocation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    public Entity getNmsEntity() {
        return this.nmsEntity;
    }

    public DataWatcher getDataWatcher() {
        return this.nmsEntity.getDataWatcher();
    }

    @Override
    public int getId() {
        return this.nmsEntity.getId();
    }

    @Override
    public Location getLocation() {
        // A fresh Location on each call: changing it does not move the entity, so call setPosition
        // instead.
        return new Location(this.world, nmsEntity.locX, nmsEntity.locY, nmsEntity.locZ, nmsEntity.yaw, nmsEntity.pitch);
    }

    @Override
    public void setPosition(double x, double y, double z) {
        // Changes only the coordinates; yaw and pitch stay as the constructor set them.
        this.nmsEntity.setPosition(x, y, z);
    }

    /** Spawned as an object whose kind is the type's network id. */
    @Override
    public FakePacket prepareSpawnPacket() {
        return new WrappedSpawnEntityPacket(this);
    }

    @Override
    public FakePacket prepareMetadataPacket() {
        return new WrappedEntityMetadataPacket(this, true);
    }

    @Override
    public FakePacket prepareTeleportPacket() {
        return new WrappedEntityTeleportPacket(this);
    }

    @Override
    public FakePacket prepareDestroyPacket() {
        return new WrappedEntityDestroyPacket(this);
    }
}
