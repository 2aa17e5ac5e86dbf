/*
 * Wraps a teleport packet that copies the fake entity's current NMS position and rotation at
 * construction, so move the entity before building it.
 */
package com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.packets;

import com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.entity.FakeEntityImpl;

import lombok.Getter;

import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityTeleport;

public class WrappedEntityTeleportPacket extends WrappedPacket {

    @Getter
    private final Packet<?> packet;

    public WrappedEntityTeleportPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutEntityTeleport(entity.getNmsEntity());
    }
}
