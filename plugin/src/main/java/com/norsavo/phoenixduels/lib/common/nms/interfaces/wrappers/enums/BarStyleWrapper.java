package com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.enums;

/** Boss bar styles, by Bukkit's BarStyle names. */
public enum BarStyleWrapper {
    SOLID, SEGMENTED_6, SEGMENTED_10, SEGMENTED_12, SEGMENTED_20
}
