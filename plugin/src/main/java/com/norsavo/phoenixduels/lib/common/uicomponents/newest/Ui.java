/*
 * Converts menu text to and from small capitals, and builds component data for an icon, title and
 * description. The two case methods share one letter table, where position i of SMALL_CAPS is used
 * as the small form of letter i of LETTERS. The data helpers accept either an XMaterial or a
 * Bukkit Material.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

/**
 * Small helpers for menu texts and component data.
 */
public final class Ui {

    /**
     * Indexes here line up with SMALL_CAPS. Upper-case input is lowered first, so "L" and "l" both
     * map to position 11.
     */
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    private static final String SMALL_CAPS = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘǫʀꜱᴛᴜᴠᴡxʏᴢ";

    private Ui() {
    }

    /**
     * The text in small capitals ("Left-Click" gives "ʟᴇꜰᴛ-ᴄʟɪᴄᴋ"); colour codes after '&amp;' or
     * '§' and %placeholders% are kept.
     */
    public static String smallCaps(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        boolean placeholder = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The '%' flips the flag before it is appended, so letters between a pair such as
            // "%player%" stay plain. A lone '%' leaves all later letters plain.
            if (c == '%') placeholder = !placeholder;
            // A code character and the character after it are copied unchanged, so "&aLeft" gives
            // "&a" followed by "ʟᴇꜰᴛ". A '&' or '§' at the very end has no follower and falls
            // through as an ordinary character.
            if ((c == '&' || c == '§') && i + 1 < text.length()) {
                builder.append(c).append(text.charAt(++i));
                continue;
            }
            int index = LETTERS.indexOf(Character.toLowerCase(c));
            builder.append(placeholder || index < 0 ? c : SMALL_CAPS.charAt(index));
        }
        return builder.toString();
    }

    /**
     * Plain lower-case letters for the small capitals of smallCaps; other text as it is.
     */
    public static String fromSmallCaps(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // The table holds a plain 'x' in that position, so 'x' is left as it is. Case is not
            // restored: "ʟᴇꜰᴛ" comes back as "left".
            int index = c == 'x' ? -1 : SMALL_CAPS.indexOf(c);
            builder.append(index < 0 ? c : LETTERS.charAt(index));
        }
        return builder.toString();
    }

    public static ComponentData createData(XMaterial icon, Translatable title, Translatable description) {
        return new ComponentData(icon, title, description);
    }

    public static ComponentData createData(Material icon, Translatable title, Translatable description) {
        return new ComponentData(icon, title, description);
    }
}
