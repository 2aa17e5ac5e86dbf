package com.norsavo.phoenixduels.limbo;

import com.norsavo.phoenixduels.handler.LostItemsHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Shares the items lost in bets among the winners.
 */
public final class ItemDistribution {

    private ItemDistribution() {
    }

    /**
     * Deals the items out in turn, one winner after the other. An item for a winner who is offline
     * or whose inventory is full is kept as a lost item of that winner.
     */
    public static void distributeItems(List<ItemStack> items, Collection<UUID> winners) {
        if (items.isEmpty() || winners.isEmpty()) return;
        List<UUID> order = new ArrayList<>(winners);
        for (int i = 0; i < items.size(); i++) {
            UUID winner = order.get(i % order.size());
            ItemStack item = items.get(i);
            Player player = Bukkit.getPlayer(winner);
            if (player == null) {
                LostItemsHandler.addLostItem(winner, item);
                continue;
            }
            for (ItemStack rest : player.getInventory().addItem(item).values()) {
                LostItemsHandler.addLostItem(winner, rest);
            }
        }
    }
}
