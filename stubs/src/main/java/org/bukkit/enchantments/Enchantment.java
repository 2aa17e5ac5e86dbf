// Stand-in for Bukkit's org.bukkit.enchantments.Enchantment (1.8.8): the enchantments of 1.8.8 under their Bukkit
// names and ids, registered by id and name as CraftBukkit does. Each constant is an EnchantmentWrapper, as on 1.8.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

/**
 * Holds enchantments in id and name maps that fill as the constants are built; unlike Bukkit's
 * Enchantment it declares no abstract getItemTarget or conflictsWith, so a subclass supplies only
 * the name, levels and canEnchantItem.
 */
public abstract class Enchantment {

    private static final Map<Integer, Enchantment> byId = new HashMap<>();
    private static final Map<String, Enchantment> byName = new HashMap<>();

    public static final Enchantment PROTECTION_ENVIRONMENTAL = new EnchantmentWrapper(0, "PROTECTION_ENVIRONMENTAL", 4, EnchantmentTarget.ARMOR);
    public static final Enchantment PROTECTION_FIRE = new EnchantmentWrapper(1, "PROTECTION_FIRE", 4, EnchantmentTarget.ARMOR);
    public static final Enchantment PROTECTION_FALL = new EnchantmentWrapper(2, "PROTECTION_FALL", 4, EnchantmentTarget.ARMOR_FEET);
    public static final Enchantment PROTECTION_EXPLOSIONS = new EnchantmentWrapper(3, "PROTECTION_EXPLOSIONS", 4, EnchantmentTarget.ARMOR);
    public static final Enchantment PROTECTION_PROJECTILE = new EnchantmentWrapper(4, "PROTECTION_PROJECTILE", 4, EnchantmentTarget.ARMOR);
    public static final Enchantment OXYGEN = new EnchantmentWrapper(5, "OXYGEN", 3, EnchantmentTarget.ARMOR_HEAD);
    public static final Enchantment WATER_WORKER = new EnchantmentWrapper(6, "WATER_WORKER", 1, EnchantmentTarget.ARMOR_HEAD);
    public static final Enchantment THORNS = new EnchantmentWrapper(7, "THORNS", 3, EnchantmentTarget.ARMOR_TORSO);
    public static final Enchantment DEPTH_STRIDER = new EnchantmentWrapper(8, "DEPTH_STRIDER", 3, EnchantmentTarget.ARMOR_FEET);
    public static final Enchantment DAMAGE_ALL = new EnchantmentWrapper(16, "DAMAGE_ALL", 5, EnchantmentTarget.WEAPON);
    public static final Enchantment DAMAGE_UNDEAD = new EnchantmentWrapper(17, "DAMAGE_UNDEAD", 5, EnchantmentTarget.WEAPON);
    public static final Enchantment DAMAGE_ARTHROPODS = new EnchantmentWrapper(18, "DAMAGE_ARTHROPODS", 5, EnchantmentTarget.WEAPON);
    public static final Enchantment KNOCKBACK = new EnchantmentWrapper(19, "KNOCKBACK", 2, EnchantmentTarget.WEAPON);
    public static final Enchantment FIRE_ASPECT = new EnchantmentWrapper(20, "FIRE_ASPECT", 2, EnchantmentTarget.WEAPON);
    public static final Enchantment LOOT_BONUS_MOBS = new EnchantmentWrapper(21, "LOOT_BONUS_MOBS", 3, EnchantmentTarget.WEAPON);
    public static final Enchantment DIG_SPEED = new EnchantmentWrapper(32, "DIG_SPEED", 5, EnchantmentTarget.TOOL);
    public static final Enchantment SILK_TOUCH = new EnchantmentWrapper(33, "SILK_TOUCH", 1, EnchantmentTarget.TOOL);
    public static final Enchantment DURABILITY = new EnchantmentWrapper(34, "DURABILITY", 3, EnchantmentTarget.BREAKABLE);
    public static final Enchantment LOOT_BONUS_BLOCKS = new EnchantmentWrapper(35, "LOOT_BONUS_BLOCKS", 3, EnchantmentTarget.TOOL);
    public static final Enchantment ARROW_DAMAGE = new EnchantmentWrapper(48, "ARROW_DAMAGE", 5, EnchantmentTarget.BOW);
    public static final Enchantment ARROW_KNOCKBACK = new EnchantmentWrapper(49, "ARROW_KNOCKBACK", 2, EnchantmentTarget.BOW);
    public static final Enchantment ARROW_FIRE = new EnchantmentWrapper(50, "ARROW_FIRE", 1, EnchantmentTarget.BOW);
    public static final Enchantment ARROW_INFINITE = new EnchantmentWrapper(51, "ARROW_INFINITE", 1, EnchantmentTarget.BOW);
    public static final Enchantment LUCK = new EnchantmentWrapper(61, "LUCK", 3, EnchantmentTarget.FISHING_ROD);
    public static final Enchantment LURE = new EnchantmentWrapper(62, "LURE", 3, EnchantmentTarget.FISHING_ROD);

    private final int id;

    public Enchantment(int id) {
        this.id = id;
    }

    @Deprecated
    public int getId() {
        return id;
    }

    public abstract String getName();

    public abstract int getMaxLevel();

    public abstract int getStartLevel();

    public abstract boolean canEnchantItem(ItemStack item);

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Enchantment other && id == other.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Enchantment[" + id + ", " + getName() + "]";
    }

    /**
     * Unlike Bukkit, there is no gate on whether registrations are still accepted, so this never
     * throws IllegalStateException; a repeated id or name still throws IllegalArgumentException.
     */
    public static void registerEnchantment(Enchantment enchantment) {
        if (byId.containsKey(enchantment.id) || byName.containsKey(enchantment.getName()))
            throw new IllegalArgumentException("Cannot set already-set enchantment");
        byId.put(enchantment.id, enchantment);
        byName.put(enchantment.getName(), enchantment);
    }

    @Deprecated
    public static Enchantment getById(int id) {
        return byId.get(id);
    }

    public static Enchantment getByName(String name) {
        return byName.get(name);
    }

    public static Enchantment[] values() {
        return byId.values().toArray(new Enchantment[0]);
    }
}
