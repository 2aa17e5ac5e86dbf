package com.norsavo.phoenixduels.api.events;

import lombok.Getter;

import org.bukkit.OfflinePlayer;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player's global rating (computed over every ranked mode) may have changed. The
 * two ratings can be equal.
 */
@Getter
public class PlayerGlobalEloChangeEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final OfflinePlayer player;
    private final int oldGlobalRating;
    private final int newGlobalRating;

    public PlayerGlobalEloChangeEvent(OfflinePlayer player, int oldGlobalRating, int newGlobalRating) {
        this.player = player;
        this.oldGlobalRating = oldGlobalRating;
        this.newGlobalRating = newGlobalRating;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
