package com.norsavo.phoenixduels.sdk.platforms.server.internal;

import java.util.regex.Pattern;

/**
 * Tells text written with MiniMessage tags from plain or legacy text.
 */
public final class MiniMessageCheck {
    private static final Pattern TAG = Pattern.compile(
            "</?(#[0-9a-fA-F]{6}|[a-z_]+|[a-z_]+:[^<>]*)>|<reset>");

    private MiniMessageCheck() {
    }

    /** Whether the text holds at least one MiniMessage tag, such as {@code <red>} or {@code <#ff0000>}. */
    public static boolean isSyntaxCompatible(String text) {
        return text != null && text.indexOf('<') >= 0 && TAG.matcher(text).find();
    }
}
