package com.norsavo.phoenixduels.sdk.platforms.server.hooks;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * A hook that contributes custom enchantments under a namespace.
 */
public interface EnchantmentHook {

    String getNamespace();

    @Nullable
    Enchantment getEnchantment(String id);

    boolean owns(Enchantment enchantment);

    boolean canEnchantItem(Enchantment enchantment, ItemStack item);
}
