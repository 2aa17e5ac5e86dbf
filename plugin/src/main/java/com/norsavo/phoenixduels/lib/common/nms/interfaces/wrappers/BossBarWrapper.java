/*
 * Version-neutral boss bar: title, colour, style and progress describe what is drawn, the player
 * list says who sees it, and visibility switches it on or off. Colour and style are this library's
 * wrapper enums rather than Bukkit types.
 */
package com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.enums.BarColorWrapper;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.enums.BarStyleWrapper;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * A boss bar shown to a set of players, on versions that have one.
 */
public interface BossBarWrapper {

    String getTitle();

    void setTitle(String title);

    BarColorWrapper getColor();

    void setColor(BarColorWrapper color);

    BarStyleWrapper getStyle();

    void setStyle(BarStyleWrapper style);

    void setProgress(double progress);

    double getProgress();

    void addPlayer(Player player);

    void removePlayer(Player player);

    void removeAll();

    List<Player> getPlayers();

    void setVisible(boolean visible);

    boolean isVisible();
}
