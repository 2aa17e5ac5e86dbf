package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired when a team player or a guest left a match, by quitting or on purpose.
 */
@Getter
public class MatchPlayerLeaveEvent extends MatchEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final boolean guest;

    public MatchPlayerLeaveEvent(Match match, Player player, boolean guest) {
        super(match);
        this.player = player;
        this.guest = guest;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
