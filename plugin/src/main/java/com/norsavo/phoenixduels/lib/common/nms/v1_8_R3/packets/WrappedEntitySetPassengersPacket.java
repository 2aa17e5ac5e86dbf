/*
 * Wraps an attach packet that links the fake entity to whatever its NMS handle's vehicle field
 * holds at the moment the constructor runs.
 */
package com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.packets;

import com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.entity.FakeEntityImpl;

import lombok.Getter;

import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutAttachEntity;

public class WrappedEntitySetPassengersPacket extends WrappedPacket {

    @Getter
    private final Packet<?> packet;

    public WrappedEntitySetPassengersPacket(FakeEntityImpl entity) {
        this.packet = new PacketPlayOutAttachEntity(0, entity.getNmsEntity(), entity.getNmsEntity().vehicle);
    }

}
