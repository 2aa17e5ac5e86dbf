// Stand-in for CombatLogX's com.github.sirblobman.combatlogx.api.event.PlayerPreTagEvent: fired before a player is
// tagged; cancelling it keeps the player out of combat.
package com.github.sirblobman.combatlogx.api.event;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class PlayerPreTagEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * No getter returns the enemy in this stub, while CombatLogX's event offers getEnemy.
     */
    private final Entity enemy;
    private boolean cancelled;

    public PlayerPreTagEvent(Player player, Entity enemy) {
        super(player);
        this.enemy = enemy;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
