/*
 * Gives a boss bar object that keeps no bar state: each getter returns a fixed value and each
 * setter or player method returns without effect, with only the constructor's factory stored.
 */
package com.norsavo.phoenixduels.lib.common.nms.v1_8_R3.wrappers;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.BossBarWrapper;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.enums.BarColorWrapper;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.wrappers.enums.BarStyleWrapper;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.bukkit.entity.Player;

public class BossBarWrapperImpl implements BossBarWrapper {

    @Getter private final NMSFactory NMSFactory;

    public BossBarWrapperImpl(NMSFactory NMSFactory) {
        this.NMSFactory = NMSFactory;
    }

    @Override
    public String getTitle() {
        // Title, color and style all read as null, so callers must handle a null result.
        return null;
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public BarColorWrapper getColor() {
        return null;
    }

    @Override
    public void setColor(BarColorWrapper color) {

    }

    @Override
    public BarStyleWrapper getStyle() {
        return null;
    }

    @Override
    public void setStyle(BarStyleWrapper style) {

    }

    @Override
    public void setProgress(double progress) {

    }

    @Override
    public double getProgress() {
        // Reads as 0 whatever setProgress was given.
        return 0;
    }

    @Override
    public void addPlayer(Player player) {

    }

    @Override
    public void removePlayer(Player player) {

    }

    @Override
    public void removeAll() {

    }

    @Override
    public List<Player> getPlayers() {
        // A fresh empty list on each call; changing it has no effect on the bar.
        return new ArrayList<>();
    }

    @Override
    public void setVisible(boolean visible) {

    }

    @Override
    public boolean isVisible() {
        // Always false, even after setVisible(true).
        return false;
    }
}
