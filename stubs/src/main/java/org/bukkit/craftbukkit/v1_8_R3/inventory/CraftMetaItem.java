// Stand-in for CraftBukkit's CraftMetaItem (v1_8_R3): the ItemMeta of an ordinary item, and the base of the other
// metas. Kept as plain fields; its serialised map (Bukkit's keys) is also what equality and emptiness compare.
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.DelegateDeserialization;
import org.bukkit.configuration.serialization.SerializableAs;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

@DelegateDeserialization(CraftMetaItem.SerializableMeta.class)
public class CraftMetaItem implements ItemMeta {

    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Integer customModelData;
    private NamespacedKey itemModel;
    private boolean hideTooltip;

    CraftMetaItem(CraftMetaItem meta) {
        if (meta == null) return;
        displayName = meta.displayName;
        lore = meta.lore == null ? null : new ArrayList<>(meta.lore);
        enchantments = new LinkedHashMap<>(meta.enchantments);
        flags = EnumSet.copyOf(meta.flags);
        customModelData = meta.customModelData;
        itemModel = meta.itemModel;
        hideTooltip = meta.hideTooltip;
    }

    /** The "meta-type" written in the serialised form. */
    String type() {
        return "UNSPECIFIC";
    }

    boolean applicableTo(Material material) {
        return material != Material.AIR;
    }

    boolean isEmpty() {
        return fields().isEmpty();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        if (lore == null) {
            this.lore = null;
            return;
        }
        this.lore = new ArrayList<>();
        for (String line : lore) this.lore.add(line == null ? "" : line);
    }

    @Override
    public boolean hasEnchants() {
        return !enchantments.isEmpty();
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreRestrictions) {
        if (!ignoreRestrictions && (level < ench.getStartLevel() || level > ench.getMaxLevel())) return false;
        Integer old = enchantments.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag flag : itemFlags) flags.remove(flag);
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return Collections.unmodifiableSet(EnumSet.copyOf(flags));
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public NamespacedKey getItemModel() {
        return itemModel;
    }

    @Override
    public void setItemModel(NamespacedKey itemModel) {
        this.itemModel = itemModel;
    }

    @Override
    public void setHideTooltip(boolean hideTooltip) {
        this.hideTooltip = hideTooltip;
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem clone = (CraftMetaItem) super.clone();
            if (lore != null) clone.lore = new ArrayList<>(lore);
            clone.enchantments = new LinkedHashMap<>(enchantments);
            clone.flags = EnumSet.copyOf(flags);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    /** Writes the fields that are set (subclasses add theirs). */
    void serialize(Map<String, Object> map) {
        if (hasDisplayName()) map.put("display-name", displayName);
        if (hasLore()) map.put("lore", new ArrayList<>(lore));
        if (hasEnchants()) {
            Map<String, Object> enchants = new LinkedHashMap<>();
            enchantments.forEach((ench, level) -> enchants.put(ench.getName(), level));
            map.put("enchants", enchants);
        }
        if (!flags.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (ItemFlag flag : flags) names.add(flag.name());
            map.put("ItemFlags", names);
        }
        if (customModelData != null) map.put("custom-model-data", customModelData);
        if (itemModel != null) map.put("item-model", itemModel.toString());
        if (hideTooltip) map.put("hide-tooltip", true);
    }

    /** Reads what serialize wrote. */
    void deserialize(Map<String, Object> map) {
        // A "repair-cost" entry is ignored in this stub, while CraftBukkit reads it into the meta,
        // where it also counts toward equality and emptiness.
        if (map.get("display-name") instanceof String name) displayName = name;
        if (map.get("lore") instanceof List<?> lines) {
            lore = new ArrayList<>();
            for (Object line : lines) lore.add(String.valueOf(line));
        }
        if (map.get("enchants") instanceof Map<?, ?> enchants) {
            enchants.forEach((name, level) -> {
                Enchantment ench = Enchantment.getByName(String.valueOf(name));
                if (ench != null && level instanceof Number number) enchantments.put(ench, number.intValue());
            });
        }
        if (map.get("ItemFlags") instanceof Iterable<?> names) {
            for (Object name : names) {
                for (ItemFlag flag : ItemFlag.values()) if (flag.name().equals(name)) flags.add(flag);
            }
        }
        if (map.get("custom-model-data") instanceof Number number) customModelData = number.intValue();
        if (map.get("item-model") instanceof String key) {
            int colon = key.indexOf(':');
            itemModel = colon < 0 ? NamespacedKey.minecraft(key) : new NamespacedKey(key.substring(0, colon), key.substring(colon + 1));
        }
        if (map.get("hide-tooltip") instanceof Boolean hide) hideTooltip = hide;
    }

    private Map<String, Object> fields() {
        Map<String, Object> map = new LinkedHashMap<>();
        serialize(map);
        return map;
    }

    @Override
    public final Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("meta-type", type());
        serialize(map);
        return map;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof CraftMetaItem other && fields().equals(other.fields());
    }

    @Override
    public final int hashCode() {
        return fields().hashCode();
    }

    @Override
    public final String toString() {
        return type() + "_META:" + serialize();
    }

    /** What the Bukkit serialisation calls "ItemMeta": turns a serialised map back into the meta of its type. */
    @SerializableAs("ItemMeta")
    public static final class SerializableMeta implements ConfigurationSerializable {

        private SerializableMeta() {
        }

        public static ItemMeta deserialize(Map<String, Object> map) {
            Object type = map.get("meta-type");
            // Only these six meta-types are known here, so an "ENCHANTED", "MAP",
            // "FIREWORK_EFFECT" or "BANNER" map throws IllegalArgumentException, while CraftBukkit
            // rebuilds those as their own metas.
            CraftMetaItem meta = switch (String.valueOf(type)) {
                case "UNSPECIFIC" -> new CraftMetaItem(null);
                case "SKULL" -> new CraftMetaSkull(null);
                case "LEATHER_ARMOR" -> new CraftMetaLeatherArmor(null);
                case "POTION" -> new CraftMetaPotion(null);
                case "BOOK" -> new CraftMetaBook(null);
                case "FIREWORK" -> new CraftMetaFirework(null);
                default -> throw new IllegalArgumentException(type + " is not a valid meta-type");
            };
            meta.deserialize(map);
            return meta;
        }

        @Override
        public Map<String, Object> serialize() {
            throw new AssertionError();
        }
    }
}
