package com.norsavo.phoenixduels.lib.common.nms.interfaces;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Bridge to what the server version does differently: titles, action bars, textured heads, fake
 * (packet-only) entities and per-player extras. One implementation per supported NMS package.
 */
public interface NMSFactory {

    PlayerWrapper wrapPlayer(Player player);

    void sendTitlePacket(Collection<? extends Player> players, String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void sendActionBarPacket(Collection<? extends Player> players, String message);

    /**
     * @param base64 the textures property value, a base64 JSON such as {"textures":{"SKIN":{"url":...}}}
     */
    ItemStack createTexturedSkullFromBase64(String base64);

    ItemStack createTexturedSkullFromUrl(String url);

    /**
     * Storage slots first, then (if given) the armor slots, as getContents lists them on this
     * version.
     */
    void setInventoryContents(PlayerInventory inventory, ItemStack[] contents);

    String translateColorCodes(String text);

    FakeEntity createFakeEntity(ServerPlugin plugin, FakeEntityType type, Location location);

    /**
     * Removes whatever this factory hooked into the player's connection to watch fake entities.
     */
    void uninjectFakeEntityPacketListener(Player player);
}
