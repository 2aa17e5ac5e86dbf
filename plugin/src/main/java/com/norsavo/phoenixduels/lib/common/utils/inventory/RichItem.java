/*
 * Builds a Bukkit ItemStack from the configured fields. parseItem picks the base stack from the
 * material text, then applies the display name, lore, enchantments and glow through ItemBuilder.
 * After the stack is built, it sets the amount and the model data directly on the stack.
 */
package com.norsavo.phoenixduels.lib.common.utils.inventory;

import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.xseries.XEnchantment;
import com.norsavo.phoenixduels.sdk.compat.Materials;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An item written out in a section: material (a vanilla name, "PLAYER_HEAD;texture" or a hooked
 * "namespace:id"), amount, display-name, lore, custom-model-data, item-model, glow and
 * enchantments (name: level).
 */
@Getter
public class RichItem {

    @ConfigField private String material = "STONE";
    @ConfigField private int amount = 1;
    @ConfigField private String displayName;
    @ConfigField private List<String> lore = new ArrayList<>();
    @ConfigField private int customModelData;
    @ConfigField private String itemModel;
    @ConfigField private boolean glow;
    @ConfigField private Map<String, Integer> enchantments = new LinkedHashMap<>();

    /**
     * A new item as described. Unknown enchantment names are skipped.
     */
    public ItemStack parseItem() {
        // The material is first matched as a vanilla Material. ComplexMaterial.parse gets the text
        // only when that match fails.
        Material vanilla = Materials.match(material).orElse(null);
        ItemBuilder builder = ItemBuilder.of(vanilla != null ? new ItemStack(vanilla) : ComplexMaterial.parse(material).parseItem());
        if (displayName != null) builder.setDisplayName(displayName);
        if (!lore.isEmpty()) builder.setLore(lore);
        enchantments.forEach((name, level) -> XEnchantment.of(name).ifPresent(enchantment -> builder.addEnchant(enchantment.getEnchant(), level)));
        if (glow && enchantments.isEmpty()) {
            builder.addEnchant(XEnchantment.UNBREAKING.getEnchant(), 1).addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        ItemStack item = builder.build();
        // An amount of zero or less becomes 1; for example, -3 gives a stack of 1.
        item.setAmount(Math.max(1, amount));
        ItemMeta meta = item.getItemMeta();
        // A customModelData of 0 means unset, so the value 0 itself can never be applied. Meta is
        // read and written back only when a model field is set.
        if (meta != null && (customModelData != 0 || itemModel != null)) {
            if (customModelData != 0) meta.setCustomModelData(customModelData);
            if (itemModel != null) {
                // The text is split at its first colon: "sword" becomes minecraft:sword, and
                // "pack:sword" becomes namespace "pack" with key "sword".
                int separator = itemModel.indexOf(':');
                meta.setItemModel(separator == -1 ? NamespacedKey.minecraft(itemModel)
                        : new NamespacedKey(itemModel.substring(0, separator), itemModel.substring(separator + 1)));
            }
            // getItemMeta hands out a copy, so the changes reach the stack only through
            // setItemMeta.
            item.setItemMeta(meta);
        }
        return item;
    }
}
