/*
 * Wraps a metadata packet taken from the fake entity's id and data watcher when constructed.
 */
package com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.packets;

import com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.entity.FakeEntityImpl;

import lombok.Getter;

import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityMetadata;

public class WrappedEntityMetadataPacket extends WrappedPacket {

    @Getter
    private final Packet<?> packet;

    /**
     * packAll passes straight through: true packs every watched value, false only entries marked
     * as changed.
     */
    public WrappedEntityMetadataPacket(FakeEntityImpl entity, boolean packAll) {
        this.packet = new PacketPlayOutEntityMetadata(entity.getId(), entity.getDataWatcher(), packAll);
    }
}
