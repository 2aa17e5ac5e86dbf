package com.norsavo.phoenixduels.internal.itemstack;

import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import java.util.Comparator;
import java.util.EnumSet;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Sorts materials into armor, tool and special sets for category checks and item ordering. The
 * sets are filled once, when the class loads.
 */
public class MaterialUtilities {

    private static final EnumSet<Material> ARMOR_MATERIALS = EnumSet.noneOf(Material.class);
    private static final EnumSet<Material> TOOL_MATERIALS = EnumSet.noneOf(Material.class);
    private static final EnumSet<Material> SPECIAL_MATERIALS = EnumSet.noneOf(Material.class);

    static {
        // SHIELD is grouped with armor here, so isArmor returns true for it.
        for (XMaterial material : new XMaterial[]{
                XMaterial.CHAINMAIL_BOOTS, XMaterial.CHAINMAIL_CHESTPLATE, XMaterial.CHAINMAIL_HELMET, XMaterial.CHAINMAIL_LEGGINGS,
                XMaterial.LEATHER_BOOTS, XMaterial.LEATHER_CHESTPLATE, XMaterial.LEATHER_HELMET, XMaterial.LEATHER_LEGGINGS,
                XMaterial.IRON_HELMET, XMaterial.IRON_CHESTPLATE, XMaterial.IRON_LEGGINGS, XMaterial.IRON_BOOTS,
                XMaterial.GOLDEN_HELMET, XMaterial.GOLDEN_CHESTPLATE, XMaterial.GOLDEN_LEGGINGS, XMaterial.GOLDEN_BOOTS,
                XMaterial.DIAMOND_BOOTS, XMaterial.DIAMOND_CHESTPLATE, XMaterial.DIAMOND_HELMET, XMaterial.DIAMOND_LEGGINGS,
                XMaterial.NETHERITE_HELMET, XMaterial.NETHERITE_CHESTPLATE, XMaterial.NETHERITE_LEGGINGS, XMaterial.NETHERITE_BOOTS, XMaterial.SHIELD
        }) {
            // XMaterial gives null when the material doesn't exist on the running server version.
            // Such entries are skipped, so the sets hold only materials that exist.
            Material bukkit = material.parseMaterial();
            if (bukkit != null) {
                ARMOR_MATERIALS.add(bukkit);
            }
        }

        // The totem of undying and spectral arrows count as tools here.
        for (XMaterial material : new XMaterial[]{
                XMaterial.WOODEN_AXE, XMaterial.WOODEN_HOE, XMaterial.WOODEN_PICKAXE, XMaterial.WOODEN_SHOVEL, XMaterial.WOODEN_SWORD,
                XMaterial.STONE_AXE, XMaterial.STONE_HOE, XMaterial.STONE_PICKAXE, XMaterial.STONE_SHOVEL, XMaterial.STONE_SWORD,
                XMaterial.IRON_AXE, XMaterial.IRON_HOE, XMaterial.IRON_PICKAXE, XMaterial.IRON_SHOVEL, XMaterial.IRON_SWORD,
                XMaterial.GOLDEN_AXE, XMaterial.GOLDEN_HOE, XMaterial.GOLDEN_PICKAXE, XMaterial.GOLDEN_SHOVEL, XMaterial.GOLDEN_SWORD,
                XMaterial.DIAMOND_AXE, XMaterial.DIAMOND_HOE, XMaterial.DIAMOND_PICKAXE, XMaterial.DIAMOND_SHOVEL, XMaterial.DIAMOND_SWORD,
                XMaterial.NETHERITE_AXE, XMaterial.NETHERITE_HOE, XMaterial.NETHERITE_PICKAXE, XMaterial.NETHERITE_SWORD, XMaterial.NETHERITE_SHOVEL,
                XMaterial.BOW, XMaterial.CROSSBOW, XMaterial.TOTEM_OF_UNDYING, XMaterial.SPECTRAL_ARROW
        }) {
            Material bukkit = material.parseMaterial();
            if (bukkit != null) {
                TOOL_MATERIALS.add(bukkit);
            }
        }

        for (XMaterial material : new XMaterial[]{
                XMaterial.DRAGON_EGG, XMaterial.ENDER_PEARL, XMaterial.GOLDEN_APPLE, XMaterial.ENCHANTED_GOLDEN_APPLE,
                XMaterial.CHORUS_FRUIT, XMaterial.POTION, XMaterial.LINGERING_POTION, XMaterial.SPLASH_POTION
        }) {
            Material bukkit = material.parseMaterial();
            if (bukkit != null) {
                SPECIAL_MATERIALS.add(bukkit);
            }
        }
    }

    /**
     * Checks if a given material is an armor piece.
     *
     * @param material The material to check.
     * @return True if the material is armor, false otherwise.
     */
    public static boolean isArmor(Material material) {
        return ARMOR_MATERIALS.contains(material);
    }

    /**
     * Checks if a given material is a tool.
     *
     * @param material The material to check.
     * @return True if the material is a tool, false otherwise.
     */
    public static boolean isTool(Material material) {
        return TOOL_MATERIALS.contains(material);
    }

    /**
     * Checks if a given material is a special material.
     *
     * @param material The material to check.
     * @return True if the material is a special material, false otherwise.
     */
    public static boolean isSpecial(Material material) {
        return SPECIAL_MATERIALS.contains(material);
    }

    /**
     * Creates a comparator that orders items based on their material categories and ordinal values.
     *
     * @return A comparator for ItemStacks sorted by material.
     */
    public static Comparator<ItemStack> createComparatorBasedOnMaterial() {
        // Items with no category sort before categorised ones, and two items in the same category
        // sort by Material ordinal. Items in two different categories also sort by Material ordinal,
        // and two uncategorised items compare as equal.
        return (item1, item2) -> {
            Material material1 = item1.getType();
            Material material2 = item2.getType();

            // Checked first so that two null types compare equal before either null branch
            // applies.
            if (material1 == material2) return 0;
            // A null type sorts before any non-null type.
            if (material1 == null) return -1;
            if (material2 == null) return 1;

            boolean isMaterial1Armor = ARMOR_MATERIALS.contains(material1);
            boolean isMaterial2Armor = ARMOR_MATERIALS.contains(material2);
            boolean isMaterial1Tool = TOOL_MATERIALS.contains(material1);
            boolean isMaterial2Tool = TOOL_MATERIALS.contains(material2);
            boolean isMaterial1Special = SPECIAL_MATERIALS.contains(material1);
            boolean isMaterial2Special = SPECIAL_MATERIALS.contains(material2);

            if (!isMaterial1Armor && !isMaterial1Tool && !isMaterial1Special && !isMaterial2Armor && !isMaterial2Tool && !isMaterial2Special)
                return 0;
            if ((isMaterial1Armor || isMaterial1Tool || isMaterial1Special) && !isMaterial2Armor && !isMaterial2Tool && !isMaterial2Special)
                return 1;
            if (!isMaterial1Armor && !isMaterial1Tool && !isMaterial1Special && (isMaterial2Armor || isMaterial2Tool || isMaterial2Special))
                return -1;
            if ((isMaterial1Armor && isMaterial2Armor) || (isMaterial1Tool && isMaterial2Tool) || (isMaterial1Special && isMaterial2Special)) {
                // Ordinal follows the Material enum's declaration order on the running server, so
                // the order within a category can differ between versions.
                return Integer.compare(material1.ordinal(), material2.ordinal());
            }
            return Integer.compare(material1.ordinal(), material2.ordinal());
        };
    }
}
