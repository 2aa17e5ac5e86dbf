package com.norsavo.phoenixduels.api.enums;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.bukkit.ChatColor;
import org.bukkit.Color;

/**
 * The colour of a team. Names equal the {@code DyeColor} names where a dye exists, so wool and
 * glass can be picked by name.
 */
@Getter
public enum TeamColor {
    RED(ChatColor.RED, 0xFF5555, "Red"),
    BLUE(ChatColor.BLUE, 0x5555FF, "Blue"),
    GREEN(ChatColor.GREEN, 0x55FF55, "Green"),
    YELLOW(ChatColor.YELLOW, 0xFFFF55, "Yellow"),
    ORANGE(ChatColor.GOLD, 0xFFAA00, "Orange"),
    PINK(ChatColor.LIGHT_PURPLE, 0xFF55FF, "Pink"),
    PURPLE(ChatColor.DARK_PURPLE, 0xAA00AA, "Purple"),
    AQUA(ChatColor.AQUA, 0x55FFFF, "Aqua"),
    WHITE(ChatColor.WHITE, 0xFFFFFF, "White"),
    GRAY(ChatColor.GRAY, 0xAAAAAA, "Gray"),
    DARK_RED(ChatColor.DARK_RED, 0xAA0000, "Dark Red"),
    DARK_BLUE(ChatColor.DARK_BLUE, 0x0000AA, "Dark Blue"),
    DARK_GREEN(ChatColor.DARK_GREEN, 0x00AA00, "Dark Green"),
    DARK_PURPLE(ChatColor.DARK_PURPLE, 0x6A0DAD, "Dark Purple"),
    DARK_AQUA(ChatColor.DARK_AQUA, 0x00AAAA, "Dark Aqua"),
    DARK_GRAY(ChatColor.DARK_GRAY, 0x555555, "Dark Gray"),
    BLACK(ChatColor.BLACK, 0x000000, "Black"),
    /**
     * A team without a colour; never offered to players.
     */
    UNDEFINED(ChatColor.WHITE, 0xFFFFFF, "Undefined");

    private final ChatColor chatColor;
    private final Color bukkitColor;
    private final String name;

    TeamColor(ChatColor chatColor, int rgb, String name) {
        this.chatColor = chatColor;
        this.bukkitColor = Color.fromRGB(rgb);
        this.name = name;
    }

    public String getFirstLetter() {
        return name.substring(0, 1);
    }

    /**
     * Every colour a team can be given, in order, without UNDEFINED.
     */
    public static List<TeamColor> colors() {
        List<TeamColor> colors = new ArrayList<>();
        for (TeamColor color : values())
            if (color != UNDEFINED)
                colors.add(color);
        return colors;
    }
}
