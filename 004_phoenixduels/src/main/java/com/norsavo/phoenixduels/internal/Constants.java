/*
 * Holds shared static instances: a number format that prints at most one decimal (2.46 gives 2.5,
 * 3.0 gives 3), a default Gson, and ItemStackUtil's default hide-flag list.
 */
package com.norsavo.phoenixduels.internal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemStackUtil;
import com.norsavo.phoenixduels.lib.xseries.XItemFlag;

import java.text.DecimalFormat;
import java.util.List;

public class Constants {

    public static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.#");
    public static final Gson GSON = new GsonBuilder().create();
    public static List<XItemFlag> ITEM_FLAGS = ItemStackUtil.DEFAULT_HIDE_FLAGS;
}
