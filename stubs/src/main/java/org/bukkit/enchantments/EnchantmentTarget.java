// Stand-in for Bukkit's org.bukkit.enchantments.EnchantmentTarget: the kind of item an enchantment applies to.
package org.bukkit.enchantments;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public enum EnchantmentTarget {
    ALL, ARMOR, ARMOR_FEET, ARMOR_LEGS, ARMOR_TORSO, ARMOR_HEAD, WEAPON, TOOL, BOW, FISHING_ROD, BREAKABLE;

    public boolean includes(Material item) {
        String name = item.name();
        switch (this) {
            // ALL accepts every material here, whereas Bukkit's ALL is true only when some other
            // target includes the item.
            case ALL:
                return true;
            case ARMOR:
                return ARMOR_FEET.includes(item) || ARMOR_LEGS.includes(item) || ARMOR_TORSO.includes(item)
                        || ARMOR_HEAD.includes(item);
            case ARMOR_FEET:
                return name.endsWith("_BOOTS");
            case ARMOR_LEGS:
                return name.endsWith("_LEGGINGS");
            case ARMOR_TORSO:
                return name.endsWith("_CHESTPLATE");
            case ARMOR_HEAD:
                return name.endsWith("_HELMET");
            case WEAPON:
                return name.endsWith("_SWORD");
            case TOOL:
                return name.endsWith("_SPADE") || name.endsWith("_SHOVEL") || name.endsWith("_PICKAXE")
                        || name.endsWith("_AXE") || item == Material.SHEARS;
            case BOW:
                return item == Material.BOW;
            case FISHING_ROD:
                return item == Material.FISHING_ROD;
            default:
                return item.getMaxDurability() > 0 && item.getMaxStackSize() == 1;
        }
    }

    public boolean includes(ItemStack item) {
        return includes(item.getType());
    }
}
