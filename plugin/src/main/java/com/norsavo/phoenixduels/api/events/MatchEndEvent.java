package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;
import com.norsavo.phoenixduels.api.match.players.MatchPlayer;

import java.util.Set;

import lombok.Getter;

import org.bukkit.event.HandlerList;

/**
 * Fired after a started match finished, with the players who were connected when it finished.
 */
@Getter
public class MatchEndEvent extends MatchEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Set<? extends MatchPlayer> players;

    public MatchEndEvent(Match match, Set<? extends MatchPlayer> players) {
        super(match);
        this.players = players;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
