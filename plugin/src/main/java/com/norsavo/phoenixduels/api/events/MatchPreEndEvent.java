package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import lombok.Getter;

import org.bukkit.event.HandlerList;

/**
 * Fired once when a match is being stopped, before its FINISHED phase runs.
 */
@Getter
public class MatchPreEndEvent extends MatchEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public MatchPreEndEvent(Match match) {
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
