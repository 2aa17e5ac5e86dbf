package com.norsavo.phoenixduels;

import com.norsavo.phoenixduels.internal.Key;

/**
 * Keys under which the premium module registers its editor pages in the EditorRegistry.
 */
public final class PremiumEditorKeys {
    public static final Key SETTINGS_REPLAY = Key.of("SETTINGS_REPLAY");

    private PremiumEditorKeys() {
    }
}
