package com.norsavo.phoenixduels.api.events;

import com.norsavo.phoenixduels.api.match.Match;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired when a match player died, before the kill event. A listener may replace the death
 * message sent to the match; null keeps the default one.
 */
@Getter
public class MatchPlayerDeathEvent extends MatchEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    /**
     * Null when the player was not killed by another player.
     */
    private final Player killer;
    private String[] deathMessage;

    public MatchPlayerDeathEvent(Match match, Player player, Player killer) {
        super(match);
        this.player = player;
        this.killer = killer;
    }

    public void setDeathMessage(String... deathMessage) {
        this.deathMessage = deathMessage;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
