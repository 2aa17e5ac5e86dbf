/*
 * Applies each placeholder/value pair in turn to the whole list of lines, so a later pair sees the
 * lines produced by an earlier expansion, then colourises every line. Colourising first rewrites
 * &#RRGGBB into either the §x hex form or the nearest legacy code, then lets ChatColor translate
 * the remaining & codes. The version check for hex support is made once and cached.
 */
package com.norsavo.phoenixduels.sdk.utilities.placeholders;

import com.norsavo.phoenixduels.sdk.api.plugin.Plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

/**
 * Fills placeholders into message lines and turns colour codes into section codes.
 * <p>
 * The values alternate placeholder and value: {@code "%player%", name, "%kills%", 3}. A value
 * that is an array or a list expands a line holding its placeholder into one line per element
 * (none for an empty one). Colours: {@code &} codes, and {@code &#RRGGBB} which becomes the
 * hex form on servers from 1.16 on and the nearest of the 16 colours before.
 */
public final class PlaceholderUtil {
    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    /**
     * RGB values of the 16 legacy colours, indexed by their code 0 to f.
     */
    private static final int[] LEGACY_RGB = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00,
            0xAAAAAA, 0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};
    /**
     * Null until the first hex colour is converted.
     */
    private static Boolean hexSupported;

    private PlaceholderUtil() {
    }

    public static String[] replacePlaceholdersAndColors(Plugin plugin, String[] lines, Object... values) {
        List<String> result = new ArrayList<>(Arrays.asList(lines));
        // Values are read in pairs; an odd value left at the end has no partner and is skipped.
        for (int i = 0; i + 1 < values.length; i += 2) {
            // Each pass works on the previous pass's output. Example: with "%a%", "x%b%", "%b%",
            // "y", the line "%a%" becomes "x%b%" and then "xy".
            result = replace(result, String.valueOf(values[i]), values[i + 1]);
        }
        result.replaceAll(PlaceholderUtil::colorize);
        return result.toArray(new String[0]);
    }

    public static List<String> replacePlaceholdersAndColors(Plugin plugin, List<String> lines, Object... values) {
        return new ArrayList<>(Arrays.asList(replacePlaceholdersAndColors(plugin, lines.toArray(new String[0]), values)));
    }

    private static List<String> replace(List<String> lines, String placeholder, Object value) {
        // Only object arrays and lists expand; any other value, null included, is replaced by its
        // String.valueOf text.
        Object[] many = value instanceof Object[] array ? array
                : value instanceof List<?> list ? list.toArray() : null;
        List<String> out = new ArrayList<>(lines.size());
        for (String line : lines) {
            // Null lines and lines without the placeholder pass through unchanged.
            if (line == null || !line.contains(placeholder)) out.add(line);
            else if (many == null) out.add(line.replace(placeholder, String.valueOf(value)));
            else for (Object element : many) out.add(line.replace(placeholder, String.valueOf(element)));
        }
        return out;
    }

    private static String colorize(String line) {
        if (line == null) return null;
        Matcher matcher = HEX.matcher(line);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            // quoteReplacement makes the replacement go in literally instead of being scanned for
            // $ and \.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(hex(Integer.parseInt(matcher.group(1), 16))));
        }
        matcher.appendTail(sb);
        // Runs after the hex rewrite, so the & of each &#RRGGBB is already gone; ChatColor then
        // translates & followed by a valid code character.
        return ChatColor.translateAlternateColorCodes('&', sb.toString());
    }

    private static String hex(int rgb) {
        if (isHexSupported()) {
            StringBuilder sb = new StringBuilder("§x");
            // Example: 0xff8800 gives §x§f§f§8§8§0§0.
            for (char c : String.format("%06x", rgb).toCharArray()) sb.append('§').append(c);
            return sb.toString();
        }
        // Picks the nearest legacy colour by squared RGB distance; a tie keeps the lower index.
        // Example: 0xFF0000 is 7225 from 0xAA0000 and 14450 from 0xFF5555, so it becomes §4.
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < LEGACY_RGB.length; i++) {
            long dr = ((rgb >> 16) & 0xFF) - ((LEGACY_RGB[i] >> 16) & 0xFF);
            long dg = ((rgb >> 8) & 0xFF) - ((LEGACY_RGB[i] >> 8) & 0xFF);
            long db = (rgb & 0xFF) - (LEGACY_RGB[i] & 0xFF);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        // The index 0 to 15 written as one hex digit, for example 12 gives §c.
        return "§" + Integer.toHexString(best);
    }

    /** Hex colours came with 1.16. */
    private static boolean isHexSupported() {
        if (hexSupported == null) {
            // For "1.16.5-R0.1-SNAPSHOT" this cuts at the first '-' and takes the second dotted
            // part, 16, so hex colours are used.
            String[] version = Bukkit.getBukkitVersion().split("-")[0].split("\\.");
            hexSupported = version.length > 1 && Integer.parseInt(version[1]) >= 16;
        }
        return hexSupported;
    }
}
