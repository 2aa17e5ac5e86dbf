package com.norsavo.phoenixduels.lib.common.nms.interfaces.entity;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.packets.FakePacket;

import org.bukkit.Location;

/**
 * An entity that exists only as packets: nothing is added to the world, and each viewer is sent
 * the packets prepared here.
 */
public interface FakeEntity {

    int getId();

    FakeEntityType getType();

    /** A copy; changing it does not move the entity. */
    Location getLocation();

    void setPosition(double x, double y, double z);

    FakePacket prepareSpawnPacket();

    /** Carries every watched value, so it also refreshes a viewer that missed earlier changes. */
    FakePacket prepareMetadataPacket();

    FakePacket prepareTeleportPacket();

    FakePacket prepareDestroyPacket();
}
