/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.EnumChatFormat (the formatting codes, in the
   real order: FastBoard reads RESET, ordinal 21). */
package net.minecraft.server.v1_8_R3;

public enum EnumChatFormat {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED,
    LIGHT_PURPLE, YELLOW, WHITE, OBFUSCATED, BOLD, STRIKETHROUGH, UNDERLINE, ITALIC, RESET
}
