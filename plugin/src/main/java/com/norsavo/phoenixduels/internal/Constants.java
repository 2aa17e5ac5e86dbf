/*
 * Holds shared number formatters, a default Gson instance and the default item hide flags.
 */
package com.norsavo.phoenixduels.internal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemStackUtil;

import java.text.DecimalFormat;
import java.util.List;

import org.bukkit.inventory.ItemFlag;

public class Constants {

    /**
     * DecimalFormat isn't thread-safe, so each thread gets its own; "#.#" keeps one fraction
     * digit, e.g. 3.14 becomes "3.1" and 2.0 becomes "2".
     */
    public static final ThreadLocal<DecimalFormat> DECIMAL_FORMAT = ThreadLocal.withInitial(() -> new DecimalFormat("#.#"));
    public static final ThreadLocal<DecimalFormat> DECIMAL2_FORMAT = ThreadLocal.withInitial(() -> new DecimalFormat("#.##"));

    public static final Gson GSON = new GsonBuilder().create();

    public static List<ItemFlag> ITEM_FLAGS = ItemStackUtil.DEFAULT_HIDE_FLAGS;

}
