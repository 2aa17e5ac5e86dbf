/*
 * Wraps an equipment packet showing the given NMS item in the given slot of an equipable fake
 * entity, using the id read from its NMS handle.
 */
package com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.packets;

import com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.entity.FakeEquipableEntityImpl;

import lombok.Getter;

import net.minecraft.server.v1_8_R3.ItemStack;
import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment;

public class WrappedSpawnEntityEquipmentPacket extends WrappedPacket {

    @Getter
    private final Packet<?> packet;

    public WrappedSpawnEntityEquipmentPacket(FakeEquipableEntityImpl entity, int slot, ItemStack itemstack) {
        this.packet = new PacketPlayOutEntityEquipment(entity.getNmsEntity().getId(), slot, itemstack);
    }
}
