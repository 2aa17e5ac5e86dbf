/*
 * Sorts item stacks by their XMaterial, mapped from the Bukkit type, into potions, consumables and
 * special items, and also builds or recolors stacks. Every check returns false for a null stack
 * and for any material outside its list. colorizeItem switches a stack's type to the team-colored
 * variant of wool, concrete, terracotta or glazed terracotta, using getColoredMaterial to build
 * the material name.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;

public class ItemUtil {

    /**
     * True only when the material is one of the three potion kinds and the meta is also
     * PotionMeta.
     */
    public static boolean isPotion(ItemStack itemStack) {
        if(itemStack == null) {
            return false;
        }

        XMaterial material = XMaterial.matchXMaterial(itemStack.getType());
        if(material != XMaterial.POTION && material != XMaterial.SPLASH_POTION && material != XMaterial.LINGERING_POTION) {
            return false;
        }

        return itemStack.getItemMeta() instanceof PotionMeta;
    }

    /**
     * Counts anything eaten or drunk, including milk buckets and all potion kinds, so every stack
     * that isPotion accepts is also consumable.
     */
    public static boolean isConsumable(ItemStack itemStack) {
        if(itemStack == null) {
            return false;
        }
        XMaterial material = XMaterial.matchXMaterial(itemStack.getType());
        switch (material) {
            case APPLE:
            case BAKED_POTATO:
            case BEEF:
            case BEETROOT:
            case BEETROOT_SOUP:
            case BREAD:
            case CARROT:
            case CHICKEN:
            case CHORUS_FRUIT:
            case COOKED_BEEF:
            case COOKED_CHICKEN:
            case COOKED_COD:
            case COOKED_MUTTON:
            case COOKED_PORKCHOP:
            case COOKED_RABBIT:
            case COOKED_SALMON:
            case COOKIE:
            case DRIED_KELP:
            case ENCHANTED_GOLDEN_APPLE:
            case GOLDEN_APPLE:
            case GOLDEN_CARROT:
            case HONEY_BOTTLE:
            case MELON_SLICE:
            case MUSHROOM_STEW:
            case MUTTON:
            case PORKCHOP:
            case POTATO:
            case PUFFERFISH:
            case PUMPKIN_PIE:
            case RABBIT:
            case RABBIT_STEW:
            case ROTTEN_FLESH:
            case SALMON:
            case SPIDER_EYE:
            case SUSPICIOUS_STEW:
            case SWEET_BERRIES:
            case TROPICAL_FISH:
            case MILK_BUCKET:
            case POISONOUS_POTATO:
            case POTION:
            case SPLASH_POTION:
            case LINGERING_POTION:
            case COD:
            return true;
        }

        return false;
    }

    /**
     * SPYGLASS is the only material treated as special.
     */
    public static boolean isSpecial(ItemStack itemStack) {
        if(itemStack == null) {
            return false;
        }

        XMaterial material = XMaterial.matchXMaterial(itemStack.getType());
        switch(material) {
            case SPYGLASS:
                return true;
        }

        return false;
    }

    public static ItemStack noflags(XMaterial material) {
        // Applies every ItemFlag constant the running server defines.
        return ItemBuilder.of(material).addItemFlags(ItemFlag.values()).build();
    }

    /**
     * Changes the given stack in place and returns it, and any failure returns it untouched.
     * Example: a team color named RED on WHITE_WOOL gives DyeColor.RED and then RED_WOOL.
     */
    public static ItemStack colorizeItem(ItemStack original, TeamColor teamColor) {
        if (original == null || teamColor == null) return original;

        DyeColor dyeColor;
        try {
            // Only team colors whose enum name matches a DyeColor constant get past this point.
            dyeColor = DyeColor.valueOf(teamColor.name());
        }  catch (IllegalArgumentException e) {
            return original;
        }

        XMaterial newMaterial = getColoredMaterial(original.getType(), dyeColor);
        if (newMaterial == null) return original;

        original.setType(newMaterial.get());
        return original;
    }

    private static XMaterial getColoredMaterial(Material mat, DyeColor dyeColor) {
        String colorPrefix = dyeColor.name();
        String suffix = null;

        // GLAZED_TERRACOTTA must be tested before TERRACOTTA, because a name such as
        // WHITE_GLAZED_TERRACOTTA also ends in TERRACOTTA and would otherwise become plain colored
        // terracotta. Names such as WHITE_CONCRETE_POWDER match no suffix and yield null.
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
            // A built name that XMaterial does not know gives an empty result, which becomes null.
            return XMaterial.matchXMaterial(colorPrefix + suffix).orElse(null);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

}
