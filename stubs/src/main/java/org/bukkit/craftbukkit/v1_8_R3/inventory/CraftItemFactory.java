// Stand-in for CraftBukkit's CraftItemFactory (v1_8_R3): picks the meta class of each material (as 1.8.8 does:
// books, heads, leather armour, potions, fireworks; the later names of the same items that the plugin names too), converts and compares metas.
// Loading it registers the "ItemMeta" serialisation alias (and Color, FireworkEffect), as on a real server.
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class CraftItemFactory implements ItemFactory {

    static final Color DEFAULT_LEATHER_COLOR = Color.fromRGB(0xA06540);
    private static final CraftItemFactory instance = new CraftItemFactory();

    static {
        ConfigurationSerialization.registerClass(CraftMetaItem.SerializableMeta.class);
        ConfigurationSerialization.registerClass(ItemStack.class);
        ConfigurationSerialization.registerClass(Color.class);
        ConfigurationSerialization.registerClass(FireworkEffect.class);
    }

    private CraftItemFactory() {
    }

    public static CraftItemFactory instance() {
        return instance;
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        if (material == null) throw new IllegalArgumentException("Material cannot be null");
        return getItemMeta(material, null);
    }

    private ItemMeta getItemMeta(Material material, CraftMetaItem meta) {
        switch (material) {
            case AIR:
                return null;
            case WRITTEN_BOOK:
            case BOOK_AND_QUILL:
            case WRITABLE_BOOK:
                return meta instanceof CraftMetaBook ? meta : new CraftMetaBook(meta);
            case SKULL_ITEM:
                return meta instanceof CraftMetaSkull ? meta : new CraftMetaSkull(meta);
            case LEATHER_HELMET:
            case LEATHER_CHESTPLATE:
            case LEATHER_LEGGINGS:
            case LEATHER_BOOTS:
                return meta instanceof CraftMetaLeatherArmor ? meta : new CraftMetaLeatherArmor(meta);
            case FIREWORK:
            case FIREWORK_ROCKET:
                return meta instanceof CraftMetaFirework ? meta : new CraftMetaFirework(meta);
            case POTION:
            case SPLASH_POTION:
            case LINGERING_POTION:
                return meta instanceof CraftMetaPotion ? meta : new CraftMetaPotion(meta);
            // Enchanted books, maps, firework charges and banners fall through to the plain meta
            // in this stub, while CraftBukkit gives each of them its own meta class.
            default:
                return new CraftMetaItem(meta);
        }
    }

    @Override
    public boolean isApplicable(ItemMeta meta, ItemStack stack) {
        return stack != null && isApplicable(meta, stack.getType());
    }

    @Override
    public boolean isApplicable(ItemMeta meta, Material material) {
        if (meta == null || material == null) return false;
        if (!(meta instanceof CraftMetaItem craftMeta)) throw new IllegalArgumentException("Meta of " + meta.getClass() + " not created by " + getClass().getName());
        return craftMeta.applicableTo(material);
    }

    @Override
    public boolean equals(ItemMeta meta1, ItemMeta meta2) {
        if (meta1 == meta2) return true;
        if (meta1 != null && !(meta1 instanceof CraftMetaItem) || meta2 != null && !(meta2 instanceof CraftMetaItem))
            throw new IllegalArgumentException("Meta not created by " + getClass().getName());
        if (meta1 == null) return ((CraftMetaItem) meta2).isEmpty();
        if (meta2 == null) return ((CraftMetaItem) meta1).isEmpty();
        return meta1.equals(meta2);
    }

    @Override
    public ItemMeta asMetaFor(ItemMeta meta, ItemStack stack) {
        if (stack == null) throw new IllegalArgumentException("ItemStack cannot be null");
        return asMetaFor(meta, stack.getType());
    }

    @Override
    public ItemMeta asMetaFor(ItemMeta meta, Material material) {
        if (material == null) throw new IllegalArgumentException("Material cannot be null");
        if (!(meta instanceof CraftMetaItem craftMeta)) throw new IllegalArgumentException("Meta of " + (meta == null ? "null" : meta.getClass().toString()) + " not created by " + getClass().getName());
        return getItemMeta(material, craftMeta);
    }
}
