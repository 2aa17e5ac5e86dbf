// Stand-in for Bukkit's org.bukkit.enchantments.EnchantmentWrapper. On 1.8 the Enchantment constants are wrappers
// that CraftBukkit backs with its CraftEnchantment; here the wrapper itself holds the 1.8.8 data (name, maximum
// level and target) and registers itself.
package org.bukkit.enchantments;

import org.bukkit.inventory.ItemStack;

public class EnchantmentWrapper extends Enchantment {

    private final String name;
    private final int maxLevel;
    private final EnchantmentTarget target;

    EnchantmentWrapper(int id, String name, int maxLevel, EnchantmentTarget target) {
        super(id);
        this.name = name;
        this.maxLevel = maxLevel;
        this.target = target;
        registerEnchantment(this);
    }

    public Enchantment getEnchantment() {
        return getById(getId());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getMaxLevel() {
        return maxLevel;
    }

    @Override
    public int getStartLevel() {
        return 1;
    }

    @Override
    public boolean canEnchantItem(ItemStack item) {
        return target.includes(item);
    }
}
