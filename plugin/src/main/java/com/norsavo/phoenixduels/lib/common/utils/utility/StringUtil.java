package com.norsavo.phoenixduels.lib.common.utils.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {

    private static final Pattern DUPLICATE_SUFFIX = Pattern.compile("^(.*)_(\\d+)$");

    private StringUtil() {
    }

    /**
     * Turns a constant-style name into words: "FIRST_TO" and FIRST_TO both give "First To".
     */
    public static String humanize(Object value) {
        if (value == null) return "";
        String text = value instanceof Enum<?> ? ((Enum<?>) value).name() : value.toString();
        StringBuilder builder = new StringBuilder();
        for (String word : text.replace('-', '_').split("_")) {
            if (word.isEmpty()) continue;
            if (builder.length() > 0) builder.append(' ');
            builder.append(capitalize(word.toLowerCase()));
        }
        return builder.toString();
    }

    /**
     * Upper-cases the first character: "frame" gives "Frame".
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * The next copy name: "x" gives "x_2", "x_2" gives "x_3".
     */
    public static String duplicate(String text) {
        Matcher matcher = DUPLICATE_SUFFIX.matcher(text);
        if (matcher.matches()) return matcher.group(1) + "_" + (Long.parseLong(matcher.group(2)) + 1);
        return text + "_2";
    }
}
