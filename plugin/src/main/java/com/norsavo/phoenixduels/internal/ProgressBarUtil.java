package com.norsavo.phoenixduels.internal;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;

import org.bukkit.entity.Player;

/**
 * Shared, config-free helpers for rendering a progress bar.
 */
public final class ProgressBarUtil {

    private static final int DEFAULT_LENGTH = 20;

    private ProgressBarUtil() {}

    /** A bar of {@code length} symbols, the first share in {@code filledColor}, the rest in {@code emptyColor}. */
    public static String bar(int completed, int total, int length, String filledColor, String emptyColor, char symbol) {
        // Rounded share of length; for example 3 of 4 over 20 gives 15 filled symbols. A
        // non-positive total fills the whole bar.
        int filled = total <= 0 ? length : (int) Math.round(((double) completed / (double) total) * length);
        StringBuilder bar = new StringBuilder(filledColor);
        for (int i = 0; i < length; i++) {
            // The empty color is inserted once at the boundary; when filled is at least length, or
            // negative, it never appears and every symbol keeps the filled color.
            if (i == filled) {
                bar.append(emptyColor);
            }
            bar.append(symbol);
        }
        return bar.toString();
    }

    /** {@code completed} of {@code total} as a whole percentage (100 when total is not positive). */
    public static int percent(int completed, int total) {
        // For example 1 of 3 gives 33 and 2 of 3 gives 67.
        return total <= 0 ? 100 : (int) Math.round(((double) completed / (double) total) * 100.0);
    }

    /** Progress line with the counts, a bar and the percentage. */
    public static String format(int completed, int total) {
        // Uses § color codes, for example "§a3§7/§e4 §8[...§8] §a75%".
        return "§a" + completed + "§7/§e" + total + " §8["
                + bar(completed, total, DEFAULT_LENGTH, "§a", "§7", '|') + "§8] §a" + percent(completed, total)
                + "%";
    }

    /** Sends the bar onto {@code player}'s actionbar via the existing NMS factory. */
    public static void sendActionBar(Player player, int completed, int total) {
        // The factory takes a list of recipients, so the single player is wrapped.
        Utilities.getNMSFactory().sendActionBarPacket(Lists.newArrayList(player), format(completed, total));
    }
}
