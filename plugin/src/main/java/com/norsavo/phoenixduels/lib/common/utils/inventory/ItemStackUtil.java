package com.norsavo.phoenixduels.lib.common.utils.inventory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.inventory.ItemFlag;

public final class ItemStackUtil {

    /**
     * Every tooltip part this server can hide (enchantments, attributes, potion effects...), as
     * menu icons show them.
     */
    public static final List<ItemFlag> DEFAULT_HIDE_FLAGS = Collections.unmodifiableList(Arrays.asList(ItemFlag.values()));

    private ItemStackUtil() {
    }
}
