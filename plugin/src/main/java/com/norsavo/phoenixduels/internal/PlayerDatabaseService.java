/*
 * Snapshots each player's inventory and potion effects into their cached PlayerData and clears the
 * dirty flag. It then sends all their database models to the repository as one batch update. When
 * the future completes, the scheduler moves the result back onto the sync thread. A failure drops
 * the snapshots, marks players dirty again if they had a valid cache, and calls onFail.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.managers.players.PlayerDatabaseModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import lombok.NonNull;

import org.bukkit.entity.Player;

public class PlayerDatabaseService {
    /**
     * Copies the collection into an array and delegates.
     */
    public static void cachePlayerState(PhoenixDuels plugin, @NonNull Runnable onSuccess, @NonNull Consumer<Throwable> onFail, Collection<Player> players) {
        cachePlayerState(plugin, onSuccess, onFail, players.toArray(new Player[0]));
    }

    public static void cachePlayerState(PhoenixDuels plugin, @NonNull Runnable onSuccess, @NonNull Consumer<Throwable> onFail, Player... players) {
        List<PlayerDatabaseModel> dirtyModels = new ArrayList<>();
        for (Player player : players) {
            PlayerData data = plugin.getPlayersManager().getCachedDataNow(player);
            data.cacheInventory(player);
            data.cachePotionEffects(player);
            // Cleared before the write is queued; the failure branch restores it.
            data.getPlayerHolder().unmarkDirty();
            dirtyModels.add(data.getPlayerHolder().getDatabaseModel());
        }

        CompletableFuture<Void> future = plugin.getPlayersManager().getPlayerRepository().updateAllLater(dirtyModels);

        // whenComplete may run on the thread that completed the future, so both outcomes are
        // handed to runSync.
        future.whenComplete((r, ex) -> {
            if (ex == null) {
                plugin.getScheduler().runSync(onSuccess);
            } else {
                plugin.getScheduler().runSync(() -> {
                    for (Player player : players) {
                        PlayerData data = plugin.getPlayersManager().getCachedDataNow(player);
                        // Read before the caches are set to null, so it reflects the snapshot
                        // taken above.
                        boolean needDatabaseUpdate = data.validCachedInventory() || data.validCachedPotionEffects();
                        data.unsafeSetCachedInventory(null);
                        data.unsafeSetCachedPotionEffects(null);
                        if (needDatabaseUpdate) {
                            data.getPlayerHolder().markDirty();
                        }
                    }
                    // Called only after every player has been rolled back.
                    onFail.accept(ex);
                });
            }
        });
    }
}
