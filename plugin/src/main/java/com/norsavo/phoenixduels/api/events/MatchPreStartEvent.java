package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Fired before a match teleports its players. Cancelling it stops the match, and the reason
 * lines are sent to its players.
 */
@Getter
public class MatchPreStartEvent extends MatchEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    @Setter
    private boolean cancelled;
    private String[] cancelledReason = new String[0];

    public MatchPreStartEvent(Match match) {
        super(match);
    }

    public void setCancelledReason(String... reason) {
        this.cancelledReason = reason;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
