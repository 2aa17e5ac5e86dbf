package com.norsavo.phoenixduels.lib.common.utils.utility;

import org.bukkit.entity.Player;

public final class InventoryUtil {

    private InventoryUtil() {
    }

    /**
     * Column x (1-9) and row y (1-6) to the raw slot: (1, 1) is 0, (9, 2) is 17.
     */
    public static int getPositionRaw(int x, int y) {
        return (y - 1) * 9 + (x - 1);
    }

    /**
     * The inverse of getPositionRaw: {x, y}, both from 1.
     */
    public static int[] getXYPosition(int rawSlot) {
        return new int[]{rawSlot % 9 + 1, rawSlot / 9 + 1};
    }

    /**
     * True when the player's storage (hotbar and main inventory) has an empty slot.
     */
    public static boolean hasAvaliableSlot(Player player) {
        return player.getInventory().firstEmpty() != -1;
    }
}
