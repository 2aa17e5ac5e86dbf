/*
 * Replaces PlaceholderAPI placeholders in one text or in a list of lines for a player, through the
 * hook when it is enabled; otherwise the text comes back unchanged.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.sdk.hooks.placeholderapi.PlaceholderHook;
import com.norsavo.phoenixduels.sdk.hooks.placeholderapi.PlaceholderHookProvider;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * Fills PlaceholderAPI placeholders when its hook is enabled; without it the text stays as is.
 */
public final class Placeholders {

    private Placeholders() {
    }

    public static String setPlaceholders(String text, Player player) {
        // Null and empty text return before any hook lookup.
        if (text == null || text.isEmpty() || !Duels.isHookEnabled(PlaceholderHookProvider.class)) return text;
        return Duels.getHook(PlaceholderHook.class).setPlaceholders(text, player);
    }

    public static List<String> setPlaceholders(List<String> lines, Player player) {
        // A null list gives null, and a null line inside a list stays null.
        if (lines == null) return null;
        List<String> result = new ArrayList<>(lines.size());
        for (String line : lines) result.add(setPlaceholders(line, player));
        return result;
    }
}
