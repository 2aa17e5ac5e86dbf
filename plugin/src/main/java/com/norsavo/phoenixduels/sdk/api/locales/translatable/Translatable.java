package com.norsavo.phoenixduels.sdk.api.locales.translatable;

import java.util.List;

/**
 * A translation by key or a literal text. Arguments alternate placeholder and value, e.g.
 * {@code key("match.win", "%player%", name)}.
 */
public interface Translatable extends Translation {

    static TranslationKey key(String key, Object... arguments) {
        return new TranslationKey(key, arguments, null);
    }

    static TranslationLiteral literal(String... lines) {
        return new TranslationLiteral(lines, new Object[0], null);
    }

    static TranslationLiteral literal(List<String> lines) {
        return new TranslationLiteral(lines.toArray(new String[0]), new Object[0], null);
    }

    /** A title that is already a translation stays that translation. */
    static Translatable literal(Translatable translatable) {
        return translatable;
    }

    /** The translation of the label {@code labels.<name>}. */
    static Translatable label(String name) {
        return key("labels." + name);
    }
}
