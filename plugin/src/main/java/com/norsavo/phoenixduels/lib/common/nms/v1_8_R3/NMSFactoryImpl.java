package com.norsavo.phoenixduels.lib.common.nms.v1_8_R3;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.entity.FakeTextDisplayEntityImpl;
import com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.wrappers.PlayerWrapperImpl;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.UUID;

import net.minecraft.server.v1_8_R3.ChatComponentText;
import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutChat;
import net.minecraft.server.v1_8_R3.PacketPlayOutTitle;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The 1.8.8 (v1_8_R3) bridge: titles and action bars as packets, textured heads through the
 * skull meta's game profile, and fake text displays as named armor stands.
 */
public class NMSFactoryImpl implements NMSFactory {

    private static final int STORAGE_SLOTS = 36;
    private static final int ARMOR_SLOTS = 4;

    @Override
    public PlayerWrapper wrapPlayer(Player player) {
        return new PlayerWrapperImpl(this, player);
    }

    /**
     * The 1.8 client keeps the subtitle and shows it with the next title, so the subtitle goes
     * first.
     */
    @Override
    public void sendTitlePacket(Collection<? extends Player> players, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        Packet<?> times = new PacketPlayOutTitle(fadeIn, stay, fadeOut);
        Packet<?> sub = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.SUBTITLE, new ChatComponentText(subtitle == null ? "" : subtitle));
        Packet<?> main = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TITLE, new ChatComponentText(title == null ? "" : title));
        for (Player player : players) {
            send(player, times);
            send(player, sub);
            send(player, main);
        }
    }

    /** Chat position 2 is the action bar; the 1.8 client shows legacy colour codes there. */
    @Override
    public void sendActionBarPacket(Collection<? extends Player> players, String message) {
        Packet<?> packet = new PacketPlayOutChat(new ChatComponentText(message == null ? "" : message), (byte) 2);
        for (Player player : players)
            send(player, packet);
    }

    private static void send(Player player, Packet<?> packet) {
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    @Override
    public ItemStack createTexturedSkullFromBase64(String base64) {
        ItemStack head = XMaterial.PLAYER_HEAD.parseItem();
        if (head == null) throw new IllegalStateException("This server has no player head item");
        ItemMeta meta = head.getItemMeta();
        if (meta != null) {
            applyTexture(meta, base64);
            head.setItemMeta(meta);
        }
        return head;
    }

    /**
     * The skull meta keeps an authlib GameProfile in its "profile" field; the texture is that
     * profile's "textures" property. The profile id is derived from the texture, so equal heads
     * stack. Without authlib (or with another meta class) the head stays untextured.
     */
    private static void applyTexture(ItemMeta meta, String base64) {
        try {
            Class<?> profileClass = Class.forName("com.mojang.authlib.GameProfile");
            Class<?> propertyClass = Class.forName("com.mojang.authlib.properties.Property");
            UUID id = UUID.nameUUIDFromBytes(base64.getBytes(StandardCharsets.UTF_8));
            Object profile = profileClass.getConstructor(UUID.class, String.class).newInstance(id, null);
            Object properties = profileClass.getMethod("getProperties").invoke(profile);
            Object texture = propertyClass.getConstructor(String.class, String.class).newInstance("textures", base64);
            properties.getClass().getMethod("put", Object.class, Object.class).invoke(properties, "textures", texture);
            Field field = meta.getClass().getDeclaredField("profile");
            field.setAccessible(true);
            field.set(meta, profile);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // No profile support: a plain head.
        }
    }

    @Override
    public ItemStack createTexturedSkullFromUrl(String url) {
        String json = "{\"textures\":{\"SKIN\":{\"url\":\"" + url + "\"}}}";
        return createTexturedSkullFromBase64(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * A 1.8 player inventory holds 36 storage slots and keeps armor apart, so slots 36 to 39 of a
     * longer array (boots to helmet, as newer getContents lists them) go to the armor.
     */
    @Override
    public void setInventoryContents(PlayerInventory inventory, ItemStack[] contents) {
        for (int slot = 0; slot < Math.min(STORAGE_SLOTS, contents.length); slot++)
            inventory.setItem(slot, contents[slot]);
        if (contents.length >= STORAGE_SLOTS + ARMOR_SLOTS)
            inventory.setArmorContents(Arrays.copyOfRange(contents, STORAGE_SLOTS, STORAGE_SLOTS + ARMOR_SLOTS));
    }

    @Override
    public String translateColorCodes(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    @Override
    public FakeEntity createFakeEntity(ServerPlugin plugin, FakeEntityType type, Location location) {
        switch (type) {
            case TEXT_DISPLAY:
                return new FakeTextDisplayEntityImpl(location);
            default:
                throw new IllegalArgumentException("No 1.8 fake entity for " + type);
        }
    }

    /**
     * The 1.8 fake entities are shown only (nobody can hit or use them), so no listener is put
     * on the player's connection and there is nothing to take off.
     */
    @Override
    public void uninjectFakeEntityPacketListener(Player player) {
    }
}
