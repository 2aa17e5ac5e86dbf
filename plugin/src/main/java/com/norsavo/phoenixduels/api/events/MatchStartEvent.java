package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import lombok.Getter;

import org.bukkit.event.HandlerList;

/**
 * Fired when a match has set up its players and starts its first round.
 */
@Getter
public class MatchStartEvent extends MatchEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public MatchStartEvent(Match match) {
        super(match);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
