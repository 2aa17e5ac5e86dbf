package com.norsavo.phoenixduels.sdk.api.locales;

import lombok.Getter;

/**
 * A translation locale, known by its prefix: the prefix names the file
 * ({@code translations/translations.<prefix>.yml}) and is the root key inside it.
 */
@Getter
public final class Locale {
    public static final Locale ENGLISH = new Locale("en");

    private final String prefix;

    public Locale(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Locale locale && prefix.equalsIgnoreCase(locale.prefix);
    }

    @Override
    public int hashCode() {
        return prefix.toLowerCase(java.util.Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return prefix;
    }
}
