/*
 * Stores items a player could not receive in that player's stored data, which is loaded
 * asynchronously by id. If the player was online at call time, they are told about it, at most
 * once per 3.0 cooldown for that player. A failed load is reported to the same player.
 */
package com.norsavo.phoenixduels.handler;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.cooldown.CooldownHandler;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class LostItemsHandler {

    private static final CooldownHandler MESSAGE_COOLDOWN = new CooldownHandler();

    public static void addLostItem(UUID uniqueId, ItemStack... items) {
        // The player is resolved before the async load, so the message only reaches someone online
        // at call time. With no items passed, the loop adds nothing, but the message can still be
        // sent.
        Player player = Bukkit.getPlayer(uniqueId);
        Duels.getPlayersManager().fetchPlayerDataAsync(uniqueId)
                .thenAccept(data -> {
                    for (ItemStack item : items) {
                        data.getStorageHolder().addItem(item);
                    }
                    if (player != null && MESSAGE_COOLDOWN.checkAndUseCooldown(player, 3.0)) {
                        Translations.send(player, Translations.t("lost-items"));
                    }
                }).exceptionally(ex -> {
                    Translations.error(player, ex);
                    return null;
                });
    }
}
