/*
 * Tells Bukkit listeners which player killed which within a match. The killer and the victim are
 * fixed at construction and exposed only through getters.
 */
package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired when a match player killed another one, after the death event.
 */
@Getter
public class MatchPlayerKillEvent extends MatchEvent {

    /**
     * One list for the whole class: listeners register on it through getHandlerList, and
     * getHandlers returns it so they are called.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player killer;
    private final Player victim;

    public MatchPlayerKillEvent(Match match, Player killer, Player victim) {
        super(match);
        this.killer = killer;
        this.victim = victim;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
