/*
 * Wraps a living-entity spawn packet built from the fake living entity's NMS handle, which
 * supplies its id, position and metadata when constructed.
 */
package com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.packets;

import com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.entity.FakeLivingEntityImpl;

import lombok.Getter;

import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutSpawnEntityLiving;

public class WrappedSpawnLivingEntityPacket extends WrappedPacket {

    @Getter
    private final Packet<?> packet;

    public WrappedSpawnLivingEntityPacket(FakeLivingEntityImpl entity) {
        this.packet = new PacketPlayOutSpawnEntityLiving(entity.getNmsEntity());
    }
}
