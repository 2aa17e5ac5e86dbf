/*
 * Converts strings to Adventure components and back to section-coded legacy text, choosing the
 * parser by content. Text with a MiniMessage tag, as judged by MiniMessageCheck, goes through
 * MiniMessage. Other text goes through the legacy section serializer. Without the Adventure
 * libraries, text becomes a plain component. Mixed text is handled by first rewriting § codes as
 * MiniMessage tags, so one parser sees both. The class-presence checks are cached in static
 * Booleans the first time they are needed.
 */
package com.norsavo.phoenixduels.sdk.platforms.server.internal;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

/**
 * Turns text into Adventure components or legacy section-coded text. Text with MiniMessage tags
 * is parsed by MiniMessage; other text is read as legacy text.
 */
public final class RichTextConverter {
    /**
     * Null until first computed, then fixed for the rest of the run.
     */
    private static Boolean adventureSupported;
    private static Boolean miniMessagePresent;

    private RichTextConverter() {
    }

    /** Whether the server speaks Adventure: its command senders are audiences. */
    public static boolean isAdventureSupported() {
        if (adventureSupported == null) {
            // MiniMessage presence is checked first, and && short-circuits, so the Audience class
            // is only touched when the Adventure libraries can be found.
            adventureSupported = isMiniMessagePresent()
                    && ServerUtilities.isClassPresent("net.kyori.adventure.audience.Audience")
                    && net.kyori.adventure.audience.Audience.class.isAssignableFrom(CommandSender.class);
        }
        return adventureSupported;
    }

    private static boolean isMiniMessagePresent() {
        if (miniMessagePresent == null)
            miniMessagePresent = ServerUtilities.isClassPresent("net.kyori.adventure.text.minimessage.MiniMessage")
                    && ServerUtilities.isClassPresent("net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer");
        return miniMessagePresent;
    }

    public static Component deserialize(String text) {
        if (text == null) return Component.empty();
        if (!isMiniMessagePresent()) return Component.text(text);
        // Example: "§aHi <bold>there" holds both a tag and a §, so it is rewritten to "<green>Hi
        // <bold>there" before MiniMessage parses it.
        if (MiniMessageCheck.isSyntaxCompatible(text))
            return MiniMessage.miniMessage().deserialize(text.indexOf('§') >= 0 ? toMiniMessage(text) : text);
        // No tags: § codes such as §c are read as colours, while & codes stay as literal text.
        return LegacyComponentSerializer.legacySection().deserialize(text);
    }

    /** The text with MiniMessage tags turned into section codes; other text as it is. */
    public static String toLegacyText(String text) {
        // Tag-free text is returned unchanged, so its existing § codes survive; null stays null.
        if (text == null || !MiniMessageCheck.isSyntaxCompatible(text) || !isMiniMessagePresent()) return text;
        // Round trip: "<red>Hi" parses to a red component and serialises to "§cHi".
        return LegacyComponentSerializer.legacySection().serialize(deserialize(text));
    }

    /** Rewrites legacy section codes as MiniMessage tags, so both can be parsed together. */
    private static String toMiniMessage(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The hex form is 14 chars long, § x followed by six § digit pairs, so i + 13 must be
            // in range; OR-ing 0x20 folds X to x. Example: "§x§f§f§0§0§0§0" becomes "<#ff0000>".
            if (c == '§' && i + 13 < text.length() && (text.charAt(i + 1) | 0x20) == 'x' && isHexCode(text, i)) {
                sb.append("<#");
                for (int j = 0; j < 6; j++) sb.append(text.charAt(i + 3 + j * 2));
                sb.append('>');
                // Skips to the last digit; the loop's i++ then moves past it.
                i += 13;
            } else if (c == '§' && i + 1 < text.length() && LEGACY.indexOf(Character.toLowerCase(text.charAt(i + 1))) >= 0) {
                sb.append('<').append(TAGS[LEGACY.indexOf(Character.toLowerCase(text.charAt(i + 1)))]).append('>');
                i++;
            } else {
                // A § with no known code after it, or a trailing §, is copied as is.
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Whether a §x§r§r§g§g§b§b hex colour starts at the index. */
    private static boolean isHexCode(String text, int start) {
        for (int j = 0; j < 6; j++) {
            // Checks a § and then a hex digit at offsets 2/3, 4/5, and so on up to 12/13 from the
            // start.
            if (text.charAt(start + 2 + j * 2) != '§' || Character.digit(text.charAt(start + 3 + j * 2), 16) < 0) return false;
        }
        return true;
    }

    /**
     * Parallel to TAGS: each character's index here is the index of its tag there, so both must
     * keep the same length (22) and order.
     */
    private static final String LEGACY = "0123456789abcdefklmnor";
    private static final String[] TAGS = {"black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple",
            "gold", "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white",
            "obfuscated", "bold", "strikethrough", "underlined", "italic", "reset"};
}
