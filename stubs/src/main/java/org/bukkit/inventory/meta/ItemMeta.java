// Stand-in for Bukkit's org.bukkit.inventory.meta.ItemMeta: the name, lore, enchantments and flags of an item
// (1.8.8 shape, plus the custom model data, item model and tooltip switch of later versions, kept as data).
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta extends Cloneable, ConfigurationSerializable {

    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    boolean hasLore();

    List<String> getLore();

    void setLore(List<String> lore);

    boolean hasEnchants();

    Map<Enchantment, Integer> getEnchants();

    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

    void addItemFlags(ItemFlag... itemFlags);

    void removeItemFlags(ItemFlag... itemFlags);

    Set<ItemFlag> getItemFlags();

    boolean hasCustomModelData();

    int getCustomModelData();

    void setCustomModelData(Integer data);

    NamespacedKey getItemModel();

    void setItemModel(NamespacedKey itemModel);

    void setHideTooltip(boolean hideTooltip);

    ItemMeta clone();
}
