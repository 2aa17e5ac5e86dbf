package com.norsavo.phoenixduels;

import com.norsavo.phoenixduels.internal.Key;

/**
 * Keys under which the add-ons register their editor pages in the EditorRegistry.
 */
public final class Addons {
    public static final Key ELO_RANKS = Key.of("ELO_RANKS");

    private Addons() {
    }
}
