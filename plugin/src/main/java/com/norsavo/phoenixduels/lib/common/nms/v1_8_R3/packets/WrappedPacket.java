/*
 * Base for the packet wrappers: each subclass supplies a prebuilt NMS packet and sendPacket pushes
 * it to one player.
 */
package com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.packets;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.packets.FakePacket;

import net.minecraft.server.v1_8_R3.Packet;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class WrappedPacket implements FakePacket {

    public abstract Packet<?> getPacket();

    /**
     * The cast means only CraftBukkit player objects work; any other Player throws
     * ClassCastException.
     */
    @Override
    public void sendPacket(Player player) {
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(this.getPacket());
    }
}
