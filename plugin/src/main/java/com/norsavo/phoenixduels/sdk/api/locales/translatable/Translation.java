package com.norsavo.phoenixduels.sdk.api.locales.translatable;

/**
 * Something a translations provider can turn into text.
 */
public interface Translation {

    /** A readable form, for messages about this translation. */
    String asString();
}
