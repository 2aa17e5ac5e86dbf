/*
 * Tells Bukkit listeners which player stopped watching a match. It carries the match and the
 * player read-only, and there is nothing to cancel.
 */
package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player stopped spectating a match.
 */
@Getter
public class MatchSpectatorLeaveEvent extends MatchEvent {

    /**
     * Static and shared across instances; getHandlerList and getHandlers must hand back this same
     * list for listeners to be called.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;

    public MatchSpectatorLeaveEvent(Match match, Player player) {
        super(match);
        this.player = player;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
