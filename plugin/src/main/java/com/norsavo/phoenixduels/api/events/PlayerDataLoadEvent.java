package com.norsavo.phoenixduels.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Fired on the main thread once the duels data of a joining player has been loaded.
 */
public class PlayerDataLoadEvent extends PlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public PlayerDataLoadEvent(Player player) {
        super(player);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
