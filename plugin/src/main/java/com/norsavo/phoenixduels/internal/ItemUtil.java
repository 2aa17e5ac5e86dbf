/*
 * Classifies item stacks by material as potion, consumable or special, and builds or recolors
 * items. Each check returns false for a null stack. colorizeItem matches the team color to a
 * DyeColor by name and swaps a wool, concrete or terracotta material for the same block in that
 * color, changing the given stack in place.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.sdk.compat.Materials;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;

public class ItemUtil {

    public static boolean isPotion(ItemStack item) {
        if (item == null) return false;
        Material material = item.getType();
        if (material != Material.POTION && material != Material.SPLASH_POTION && material != Material.LINGERING_POTION) {
            return false;
        }
        // The material must also carry PotionMeta, so a potion-typed stack whose meta isn't
        // PotionMeta is rejected.
        return item.getItemMeta() instanceof PotionMeta;
    }

    public static boolean isConsumable(ItemStack item) {
        if (item == null) return false;
        Material material = item.getType();

        // Decided by material alone; drinkables such as milk buckets and honey bottles count, and
        // so do all three potion kinds, thrown ones included.
        return switch (material) {
            case APPLE,
                 BAKED_POTATO,
                 BEEF,
                 BEETROOT,
                 BEETROOT_SOUP,
                 BREAD,
                 CARROT,
                 CHICKEN,
                 CHORUS_FRUIT,
                 COOKED_BEEF,
                 COOKED_CHICKEN,
                 COOKED_COD,
                 COOKED_MUTTON,
                 COOKED_PORKCHOP,
                 COOKED_RABBIT,
                 COOKED_SALMON,
                 COOKIE,
                 DRIED_KELP,
                 ENCHANTED_GOLDEN_APPLE,
                 GOLDEN_APPLE,
                 GOLDEN_CARROT,
                 HONEY_BOTTLE,
                 MELON_SLICE,
                 MUSHROOM_STEW,
                 MUTTON,
                 PORKCHOP,
                 POTATO,
                 PUFFERFISH,
                 PUMPKIN_PIE,
                 RABBIT,
                 RABBIT_STEW,
                 ROTTEN_FLESH,
                 SALMON,
                 SPIDER_EYE,
                 SUSPICIOUS_STEW,
                 SWEET_BERRIES,
                 TROPICAL_FISH,
                 MILK_BUCKET,
                 POISONOUS_POTATO,
                 POTION,
                 SPLASH_POTION,
                 LINGERING_POTION,
                 COD -> true;
            default -> false;
        };
    }

    public static boolean isSpecial(ItemStack item) {
        if (item == null) return false;
        Material material = item.getType();

        return switch (material) {
            // Only the spyglass counts as special.
            case SPYGLASS -> true;
            default -> false;
        };
    }

    public static ItemStack noflags(Material material) {
        // Adds every ItemFlag value, hiding all tooltip sections those flags cover.
        return ItemBuilder.of(material).addItemFlags(ItemFlag.values()).build();
    }

    public static ItemStack colorizeItem(ItemStack original, TeamColor teamColor) {
        // If either argument is null, the original is returned unchanged, and it may itself be
        // null.
        if (original == null || teamColor == null) return original;
        DyeColor dyeColor;
        try {
            // Relies on TeamColor constant names matching DyeColor names: a team color named RED
            // maps to DyeColor.RED, while a name with no DyeColor match throws and the item is
            // returned unchanged.
            dyeColor = DyeColor.valueOf(teamColor.name());
        } catch (IllegalArgumentException ignored) {
            return original;
        }
        Material newMaterial = getColoredMaterial(original.getType(), dyeColor);
        if (newMaterial == null) {
            return original;
        }
        // setType mutates the caller's stack; the returned value is that same object.
        original.setType(newMaterial);
        return original;
    }

    private static Material getColoredMaterial(Material mat, DyeColor dyeColor) {
        String colorPrefix = dyeColor.name();
        String suffix;
        // GLAZED_TERRACOTTA must be tested before TERRACOTTA, since both names end in TERRACOTTA.
        // With BLUE, RED_GLAZED_TERRACOTTA becomes BLUE_GLAZED_TERRACOTTA, WHITE_WOOL becomes
        // BLUE_WOOL and plain TERRACOTTA becomes BLUE_TERRACOTTA.
        if (mat.name().endsWith("WOOL")) {
            suffix = "_WOOL";
        } else if (mat.name().endsWith("CONCRETE")) {
            suffix = "_CONCRETE";
        } else if (mat.name().endsWith("GLAZED_TERRACOTTA")) {
            suffix = "_GLAZED_TERRACOTTA";
        } else if (mat.name().endsWith("TERRACOTTA")) {
            suffix = "_TERRACOTTA";
        } else {
            return null;
        }
        try {
            // A built name that matches no material becomes null, and colorizeItem then keeps the
            // original.
            return Materials.match(colorPrefix + suffix).orElse(null);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
