package com.norsavo.phoenixduels.handler.betting;

import java.util.UUID;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One item a player staked in a betting session.
 */
@Getter
public class PlayerBet {

    private final UUID playerUniqueId;
    private final String playerName;
    private final ItemStack itemStack;

    public PlayerBet(Player owner, ItemStack itemStack) {
        this.playerUniqueId = owner.getUniqueId();
        this.playerName = owner.getName();
        this.itemStack = itemStack;
    }

    /**
     * The owner, or null while they are offline.
     */
    public Player getPlayer() {
        return Bukkit.getPlayer(playerUniqueId);
    }
}
