package com.norsavo.phoenixduels.internal.itemstack;

import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Item names and item lists as lore text.
 */
public final class ItemStackLore {

    private ItemStackLore() {
    }

    /**
     * One line per item, "prefix 3x Name". With merge, similar items are counted together on the
     * line of the first one. Empty slots are skipped.
     */
    public static List<String> generateLore(String prefix, ItemStack[] items, boolean merge) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack item : items) {
            if (item == null || item.getType() == Material.AIR) continue;
            ItemStack same = merge ? stacks.stream().filter(item::isSimilar).findFirst().orElse(null) : null;
            if (same != null) same.setAmount(same.getAmount() + item.getAmount());
            else stacks.add(item.clone());
        }
        List<String> lore = new ArrayList<>();
        for (ItemStack stack : stacks)
            lore.add(prefix + ChatColor.WHITE + stack.getAmount() + "x " + ChatColor.GRAY + richName(ItemBuilder.of(stack)));
        return lore;
    }

    /**
     * The item's own name, else its material in words.
     */
    public static String richName(ItemBuilder builder) {
        return builder.getDisplayName();
    }

    public static ItemBuilder setRichName(ItemBuilder builder, String name) {
        return builder.setDisplayName(name);
    }
}
