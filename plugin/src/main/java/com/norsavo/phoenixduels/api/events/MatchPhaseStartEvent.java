/*
 * Carries one match's phase change to Bukkit listeners. The state before and the state after are
 * fixed in the constructor and read through the Lombok getters, so listeners can observe the
 * change but not alter it.
 */
package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;
import com.norsavo.phoenixduels.api.match.MatchState;

import lombok.Getter;

import org.bukkit.event.HandlerList;

/**
 * Fired after a match moved to a new phase and started it.
 */
@Getter
public class MatchPhaseStartEvent extends MatchEvent {

    /**
     * Shared by all instances of this event; Bukkit finds it through the static getHandlerList,
     * and getHandlers must return the same list for registered listeners to be called.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final MatchState oldState;
    private final MatchState newState;

    public MatchPhaseStartEvent(Match match, MatchState oldState, MatchState newState) {
        super(match);
        this.oldState = oldState;
        this.newState = newState;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
