package com.norsavo.phoenixduels.lib.common.nms.interfaces.packets;

import org.bukkit.entity.Player;

/**
 * A packet built ahead of time that can be sent to any number of players.
 */
public interface FakePacket {

    void sendPacket(Player player);
}
