package com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.enums;

/** Boss bar colours, by Bukkit's BarColor names. */
public enum BarColorWrapper {
    PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
}
