package com.norsavo.phoenixduels.lib.common.trims;

import java.util.UUID;

/**
 * Per-player armor trims, by kit slot and armor material name (e.g. DIAMOND_CHESTPLATE).
 */
public interface TrimsService {

    /** @return the trim, or null when the player chose none for that piece */
    KitArmorTrim getTrim(UUID player, int kitSlot, String armorMaterialName);

    void setTrim(UUID player, int kitSlot, String armorMaterialName, String patternKey, String materialKey);
}
