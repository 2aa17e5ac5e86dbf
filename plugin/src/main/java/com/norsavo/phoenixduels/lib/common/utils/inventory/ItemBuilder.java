/*
 * Builds items over one held stack and a copy of its meta taken at construction: every setter
 * edits that meta, most do nothing when it is null, and build clones both the stack and the meta,
 * so each result is separate. Names and lore pass through colorize. Persistent tags are reached
 * only by reflection, so servers whose API lacks persistent data still run this class and simply
 * keep no tags. Trim keys are looked up in the server's registries after key turns them into
 * namespaced keys.
 */
package com.norsavo.phoenixduels.lib.common.utils.inventory;

import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.RichTextConverter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Builds an item step by step. It works on its own copy, and build() hands out a new copy each
 * time, so later changes reach neither the source item nor items already built. '&' colour codes
 * and MiniMessage tags in names and lore are translated.
 */
public class ItemBuilder {

    /**
     * Every tag key written by setNbtTag and read by getNbtTagString sits in this namespace, so
     * the two methods find each other's values.
     */
    private static final String TAG_NAMESPACE = "phoenixduels";

    private final ItemStack item;
    /**
     * Only build puts this meta onto an item; the held stack keeps the meta it had when the
     * builder was made.
     */
    private final ItemMeta meta;

    private ItemBuilder(ItemStack item) {
        this.item = item;
        this.meta = item.getItemMeta();
    }

    public static ItemBuilder of(XMaterial material) {
        ItemStack item = material.parseItem();
        // parseItem can give null for a material this server does not have, so the builder falls
        // back to stone.
        return new ItemBuilder(item != null ? item : new ItemStack(Material.STONE));
    }

    public static ItemBuilder of(Material material) {
        return new ItemBuilder(new ItemStack(material));
    }

    public static ItemBuilder of(ItemStack item) {
        // Cloned so the builder's changes never reach the caller's stack.
        return new ItemBuilder(item.clone());
    }

    public ItemBuilder addItemFlags(ItemFlag... flags) {
        if (meta != null) meta.addItemFlags(flags);
        return this;
    }

    public ItemBuilder addItemFlags(Collection<ItemFlag> flags) {
        return addItemFlags(flags.toArray(new ItemFlag[0]));
    }

    public ItemBuilder addEnchant(Enchantment enchantment, int level) {
        // The true argument keeps levels above the enchantment's normal maximum, for example level
        // 10 on a sword.
        if (meta != null && enchantment != null) meta.addEnchant(enchantment, level, true);
        return this;
    }

    public ItemBuilder setDisplayName(String name) {
        // A null name is passed on as null and is not colorized.
        if (meta != null) meta.setDisplayName(name == null ? null : colorize(name));
        return this;
    }

    /**
     * The custom name, else the material's name in words ("Diamond Sword").
     */
    public String getDisplayName() {
        return meta != null && meta.hasDisplayName() ? meta.getDisplayName() : StringUtil.humanize(item.getType());
    }

    public ItemBuilder setLore(List<String> lore) {
        if (meta != null) {
            List<String> lines = new ArrayList<>();
            // Each line is colorized, and the new list replaces the whole lore.
            for (String line : lore) lines.add(colorize(line));
            meta.setLore(lines);
        }
        return this;
    }

    /**
     * A mutable copy of the lore, empty when there is none.
     */
    public List<String> getLore() {
        return meta != null && meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
    }

    public ItemBuilder addLoreLines(String... lines) {
        List<String> lore = getLore();
        // The old lines were colorized when first set and go through setLore again with the new
        // ones.
        lore.addAll(Arrays.asList(lines));
        return setLore(lore);
    }

    public ItemBuilder setLeatherColor(Color color) {
        if (meta instanceof LeatherArmorMeta) ((LeatherArmorMeta) meta).setColor(color);
        return this;
    }

    /**
     * Applies a trim given by its material and pattern keys ("minecraft:gold", "minecraft:coast");
     * nothing happens on items that take no trim or for keys this server does not know.
     */
    public ItemBuilder setArmorTrim(String materialKey, String patternKey) {
        // Items whose meta is not ArmorMeta, or calls missing a key, leave the item unchanged.
        if (!(meta instanceof ArmorMeta) || materialKey == null || patternKey == null) return this;
        TrimMaterial material = Registry.TRIM_MATERIAL.get(key(materialKey));
        TrimPattern pattern = Registry.TRIM_PATTERN.get(key(patternKey));
        // Both keys must resolve; if either is unknown the item keeps the trim it had.
        if (material != null && pattern != null) ((ArmorMeta) meta).setTrim(new ArmorTrim(material, pattern));
        return this;
    }

    @SuppressWarnings("deprecation")
    public ItemBuilder setHeadOwner(Player player) {
        if (meta instanceof SkullMeta) {
            // setOwningPlayer is absent on older APIs, which throws NoSuchMethodError here, so the
            // name-based setOwner is used there.
            try {
                ((SkullMeta) meta).setOwningPlayer(player);
            } catch (NoSuchMethodError e) {
                ((SkullMeta) meta).setOwner(player.getName());
            }
        }
        return this;
    }

    /**
     * Stores a text tag in the item's persistent data (Bukkit 1.14 and later); servers without it
     * keep no tags.
     */
    public ItemBuilder setNbtTag(String key, String value) {
        try {
            Object container = dataContainer();
            if (container != null) {
                // The type class is found by name and its STRING constant read by reflection, so
                // this class does not link against the persistent data API.
                Class<?> type = Class.forName("org.bukkit.persistence.PersistentDataType");
                // Object.class as the value parameter matches the erased signature of
                // set(NamespacedKey, PersistentDataType, Object) on the container's class.
                container.getClass().getMethod("set", NamespacedKey.class, type, Object.class)
                        .invoke(container, new NamespacedKey(TAG_NAMESPACE, key), type.getField("STRING").get(null), value);
            }
        } catch (ReflectiveOperationException ignored) {
            // No persistent data on this server.
        }
        return this;
    }

    /**
     * The text tag stored under the key, or null.
     */
    public String getNbtTagString(String key) {
        try {
            Object container = dataContainer();
            // A null meta or a server without persistent data gives null, the same as a missing
            // tag.
            if (container == null) return null;
            Class<?> type = Class.forName("org.bukkit.persistence.PersistentDataType");
            return (String) container.getClass().getMethod("get", NamespacedKey.class, type)
                    .invoke(container, new NamespacedKey(TAG_NAMESPACE, key), type.getField("STRING").get(null));
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public ItemStack build() {
        // Each call clones the stack and the meta, so building twice gives two items that can
        // change independently.
        ItemStack built = item.clone();
        if (meta != null) built.setItemMeta(meta.clone());
        return built;
    }

    private Object dataContainer() throws ReflectiveOperationException {
        if (meta == null) return null;
        Method getter;
        try {
            // If the meta's class has no getPersistentDataContainer the server keeps no tags, and
            // callers get null.
            getter = meta.getClass().getMethod("getPersistentDataContainer");
        } catch (NoSuchMethodException e) {
            return null;
        }
        return getter.invoke(meta);
    }

    private static NamespacedKey key(String key) {
        int separator = key.indexOf(':');
        // A key without ':' goes to the minecraft namespace and both parts are lowercased: "Gold"
        // gives minecraft:gold, "Minecraft:Coast" gives minecraft:coast.
        return separator == -1 ? NamespacedKey.minecraft(key.toLowerCase())
                : new NamespacedKey(key.substring(0, separator).toLowerCase(), key.substring(separator + 1).toLowerCase());
    }

    private static String colorize(String text) {
        // '&' codes become section codes first, then RichTextConverter turns the text into legacy
        // formatted text.
        return RichTextConverter.toLegacyText(ChatColor.translateAlternateColorCodes('&', text));
    }
}
