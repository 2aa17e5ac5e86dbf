/*
 * Tells a joining player, after a scheduled delay of 60, when their stored item list has entries
 * left to redeem.
 */
package com.norsavo.phoenixduels.listeners;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.PlayersManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class LostItemsListener implements Listener {

    private final PlayersManager manager;

    public LostItemsListener(PlayersManager manager) {
        this.manager = manager;
    }

    @EventHandler
    protected void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // whenComplete ignores the exception itself: a failed fetch gives null data, so no message
        // is sent.
        Duels.getScheduler().runSync(() -> manager.fetchPlayerDataAsync(player).whenComplete((data, exception) -> {
            if (data != null && !data.getStorageHolder().getItems().isEmpty())
                Translations.send(player, Translations.t("items-to-redeem"));
        }), 60L);
    }

}
