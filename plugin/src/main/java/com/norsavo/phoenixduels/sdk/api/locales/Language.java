package com.norsavo.phoenixduels.sdk.api.locales;

import lombok.Getter;

/**
 * The languages a plugin can be set to. Only those whose translations file is bundled can be
 * chosen.
 */
@Getter
public enum Language {
    ENGLISH("en", "English"),
    SPANISH("es", "Español"),
    FRENCH("fr", "Français"),
    GERMAN("de", "Deutsch"),
    PORTUGUESE("pt", "Português"),
    ITALIAN("it", "Italiano");

    private final String prefix;
    private final String localName;

    Language(String prefix, String localName) {
        this.prefix = prefix;
        this.localName = localName;
    }

    public Locale toLocale() {
        return this == ENGLISH ? Locale.ENGLISH : new Locale(prefix);
    }
}
