/*
 * Adapts a Bukkit player to the PlayerWrapper calls, using the inventory's single hand for
 * main-hand access and reaching the NMS player through CraftPlayer for ping, metadata and packets.
 * Calls with no counterpart here return fixed values, do nothing or throw.
 */
package com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.wrappers;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import lombok.Getter;

import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketDataSerializer;
import net.minecraft.server.v1_8_R3.PacketPlayOutCustomPayload;

import org.apache.commons.lang.NotImplementedException;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerWrapperImpl implements PlayerWrapper {

    @Getter private final NMSFactory NMSFactory;
    @Getter private final Player bukkit;

    public PlayerWrapperImpl(NMSFactory NMSFactory, Player player) {
        this.NMSFactory = NMSFactory;
        this.bukkit = player;
    }

    @Override
    public int getTotemCooldownTicks() {
        // Fixed results: no cooldown is reported and no totem is ever consumed.
        return 0;
    }

    @Override
    public boolean consumeTotemOfUndying() {
        return false;
    }

    @Override
    public void setCooldown(Material material, int ticks) {
    }

    @Override
    public ItemStack getItemInMainHand() {
        return bukkit.getInventory().getItemInHand();
    }

    @Override
    public boolean setItemInMainHand(ItemStack item) {
        bukkit.getInventory().setItemInHand(item);
        // Reports success without checking; the item replaces whatever was held.
        return true;
    }

    @Override
    public ItemStack getItemInOffHand() {
        // A new AIR stack each call, never null, and setItemInOffHand stores nothing and returns
        // false.
        return new ItemStack(Material.AIR);
    }

    @Override
    public boolean setItemInOffHand(ItemStack item) {
        return false;
    }

    @Override
    public int getPing() {
        return ((CraftPlayer) bukkit).getHandle().ping;
    }

    @Override
    public double getBaseAttributeValue(Attribute attribute) {
        // Only GENERIC_MAX_HEALTH has a value, the fixed 20; any other attribute falls through to
        // the throw below.
        switch (attribute) {
            case GENERIC_MAX_HEALTH:
                return 20;
        }

        throw new NotImplementedException();
    }

    @Override
    public void setCollidable(boolean collidable) {
        bukkit.spigot().setCollidesWithEntities(collidable);
    }

    @Override
    public void setArrowsInBody(int count) {
        ((CraftPlayer) bukkit).getHandle().getDataWatcher().watch(9, (byte) count);
    }

    @Override
    public void stopSound(Sound sound) {
        throw new NotImplementedException("1.8 don't support this function");
    }

    @Override
    public void openBook(ItemStack book) {
        CraftPlayer player = (CraftPlayer) bukkit;
        ItemStack hand = player.getInventory().getItemInHand();
        // The payload is one zero byte: it is set at index 0 and the writer index moved past it,
        // so the serializer holds exactly that byte.
        ByteBuf buf = Unpooled.buffer(256);
        buf.setByte(0, (byte) 0);
        buf.writerIndex(1);

        // The client opens the book held in hand, so swap it in briefly
        player.getInventory().setItemInHand(book);
        player.getHandle().playerConnection.sendPacket((Packet) new PacketPlayOutCustomPayload("MC|BOpen", new PacketDataSerializer(buf)));
        // Restores the earlier item right after sending, so the inventory ends as it started.
        player.getInventory().setItemInHand(hand);
    }
}
