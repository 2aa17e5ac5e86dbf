/*
 * Caches each player's PlayerData by UUID, loads it from the database repositories off the calling
 * thread and writes changes back through queued repository calls. load must run first, since it
 * creates the repositories, registers the listeners and starts a repeating async task that runs
 * updateRecords. Each run of that task flushes the dirty parts of every cached record and evicts
 * records whose disposal time has passed, after queuing one last save for each.
 * fetchPlayerDataAsync shares one future among concurrent requests for the same UUID, while
 * disposalTimestamps holds eviction deadlines that a dispose call or a load for an offline player
 * sets and any getPlayerIfCached call clears.
 */
package com.norsavo.phoenixduels.managers;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.DatabaseRepository;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.limbo.playerdata.DataModule;
import com.norsavo.phoenixduels.listeners.ChatListener;
import com.norsavo.phoenixduels.listeners.LostItemsListener;
import com.norsavo.phoenixduels.listeners.PlayersListener;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.managers.players.PlayerDatabaseModel;
import com.norsavo.phoenixduels.managers.players.history.HistoryRecordDatabaseModel;
import com.norsavo.phoenixduels.managers.players.history.MatchRecapDatabaseModel;
import com.norsavo.phoenixduels.managers.players.layouts.KitLayoutDatabaseModel;
import com.norsavo.phoenixduels.managers.players.layouts.KitLayoutModelHolder;
import com.norsavo.phoenixduels.managers.players.ranking.RankingScoreDatabaseModel;
import com.norsavo.phoenixduels.managers.players.ranking.RankingScoreModelHolder;
import com.norsavo.phoenixduels.managers.players.storage.VirtualStorageDatabaseModel;
import com.norsavo.phoenixduels.sdk.utilities.objects.ExpiringHashMap;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PlayersManager {

    /**
     * Cached records; an entry stays until updateRecords finds that its disposal deadline has
     * passed.
     */
    @Getter private final Map<UUID, PlayerData> players = new ConcurrentHashMap<>();
    @Getter private DatabaseRepository<PlayerDatabaseModel> playerRepository;
    @Getter private DatabaseRepository<RankingScoreDatabaseModel> rankingScoreRepository;
    @Getter private DatabaseRepository<KitLayoutDatabaseModel> layoutsRepository;
    @Getter private DatabaseRepository<VirtualStorageDatabaseModel> storageRepository;
    @Getter private DatabaseRepository<HistoryRecordDatabaseModel> historyRepository;
    @Getter private DatabaseRepository<MatchRecapDatabaseModel> matchRecapRepository;
    /**
     * In-flight loads by UUID, so concurrent callers get the same future; each entry is removed
     * when its load completes, and the map is built with an expiry of 5000L.
     */
    @Getter private final ExpiringHashMap<UUID, CompletableFuture<PlayerData>> fetchRequestQueue;
    /**
     * Eviction deadlines in epoch milliseconds; a UUID with no entry is kept in the cache.
     */
    @Getter private final Map<UUID, Long> disposalTimestamps;
    /**
     * Score holders whose queued insert has not completed yet.
     */
    private final Set<RankingScoreModelHolder> pendingScoreInserts =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    /**
     * Same role as pendingScoreInserts, for kit layouts; both sets compare holders by identity, so
     * only that same holder object counts as pending.
     */
    private final Set<KitLayoutModelHolder> pendingLayoutInserts =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    public PlayersManager() {
        this.disposalTimestamps = new ConcurrentHashMap<>();
        this.fetchRequestQueue = new ExpiringHashMap<>(5000L);
    }

    public void load() throws Exception {
        // The repositories stay null until this point, so every method that saves or fetches needs
        // load to have run.
        playerRepository = new DatabaseRepository<>(Duels.getDatabaseProvider(), PlayerDatabaseModel.class);
        rankingScoreRepository = new DatabaseRepository<>(Duels.getDatabaseProvider(), RankingScoreDatabaseModel.class);
        layoutsRepository = new DatabaseRepository<>(Duels.getDatabaseProvider(), KitLayoutDatabaseModel.class);
        storageRepository = new DatabaseRepository<>(Duels.getDatabaseProvider(), VirtualStorageDatabaseModel.class);
        historyRepository = new DatabaseRepository<>(Duels.getDatabaseProvider(), HistoryRecordDatabaseModel.class);
        matchRecapRepository = new DatabaseRepository<>(Duels.getDatabaseProvider(), MatchRecapDatabaseModel.class);

        Duels.getEventBus().registerListener(new PlayersListener(this));
        Duels.getEventBus().registerListener(new LostItemsListener(this));
        Duels.getEventBus().registerListener(new ChatListener(this));

        // Flush and eviction run on the async scheduler with a delay and a period of 100 each.
        Duels.getScheduler().scheduleAsync(this::updateRecords, 100L, 100L);
    }

    /**
     * Runs on the scheduler thread and also directly from reload and unload. Example: a dispose
     * call at time T sets T+5000, and the first run at or after that removes the record and queues
     * its final save, so eviction takes 5 seconds plus up to one period.
     */
    private void updateRecords() {
        long currentTime = System.currentTimeMillis();
        for (Map.Entry<UUID, PlayerData> entry : players.entrySet()) {
            final UUID uniqueId = entry.getKey();
            final PlayerData record = entry.getValue();
            final Long scheduledTime = disposalTimestamps.get(uniqueId);
            if (scheduledTime != null && currentTime >= scheduledTime) {
                // The record leaves the map before its flush, so a fetch arriving now starts a
                // fresh database load instead of getting this record.
                players.remove(uniqueId);
                disposalTimestamps.remove(uniqueId);
                updatePlayerData(record);
            } else {
                updatePlayerData(record);
            }
        }
    }

    /**
     * Only dirty holders reach the repositories, and each is unmarked once its write is queued, so
     * an unchanged record queues nothing on the next pass. Holders with a database id of -1 have
     * no row yet and get an insert instead of an update.
     */
    public void updatePlayerData(PlayerData data) {
        if (data.getPlayerHolder().isDirty()) {
            playerRepository.updateLater(data.getPlayerHolder().getDatabaseModel());
            data.getPlayerHolder().unmarkDirty();
        }

        if (data.getStorageHolder().isDirty()) {
            storageRepository.updateLater(data.getStorageHolder().getDatabaseModel());
            data.getStorageHolder().unmarkDirty();
        }

        for (RankingScoreModelHolder score : data.getScoresHolder().values()) {
            if (score.isDirty()) {
                // Example: a new score with id -1 is added to the pending set and its insert is
                // queued; on completion the model's id is copied back, so a later change goes
                // through updateLater.
                if (score.getDatabaseId() == -1) {
                    // While the insert is pending the holder stays dirty for the next flush.
                    if (!pendingScoreInserts.add(score)) continue;
                    final RankingScoreDatabaseModel model = score.getDatabaseModel();
                    rankingScoreRepository.insertLater(model)
                            .whenComplete((output, ignored) -> {
                                // Runs whether or not the insert failed, because the throwable is
                                // ignored, and the holder leaves the pending set either way.
                                score.setDatabaseId(model.getId());
                                pendingScoreInserts.remove(score);
                            });

                } else rankingScoreRepository.updateLater(score.getDatabaseModel());
            }
            // Reached after an insert or update is queued and also for clean holders; only the
            // pending-insert skip above keeps a holder dirty.
            score.unmarkDirty();
        }

        // Locks the same object as deleteKitLayout, so a layout cannot be removed from the map
        // while this loop walks it.
        synchronized (data.getLayoutsHolder()) {
            for (KitLayoutModelHolder layout : data.getLayoutsHolder().values()) {
                if (layout.isDirty()) {
                    if (layout.getDatabaseId() == -1) {
                        if (!pendingLayoutInserts.add(layout)) continue;
                        final KitLayoutDatabaseModel model = layout.getDatabaseModel();
                        layoutsRepository.insertLater(model)
                                .whenComplete((output, ignored) -> {
                                    layout.setDatabaseId(model.getId());
                                    pendingLayoutInserts.remove(layout);
                                });
                    } else layoutsRepository.updateLater(layout.getDatabaseModel());
                }
                layout.unmarkDirty();
            }
        }

        // Modules save on every flush, whether or not anything else was dirty.
        for (DataModule<?> module : data.getModules().values())
            module.onSave();
    }

    /**
     * Queues the player's changed parts for saving now instead of at the next periodic flush.
     */
    public void savePlayerData(PlayerData data) {
        updatePlayerData(data);
    }

    /**
     * Saves right after a player's inventory was restored or cleared, so a crash cannot hand the
     * cached items back a second time. A null data looks up the cached entry, if any.
     */
    public void saveAfterInventoryChange(Player player, PlayerData data) {
        PlayerData target = data != null ? data : players.get(player.getUniqueId());
        if (target != null)
            updatePlayerData(target);
    }

    /**
     * A joining player keeps an entry still cached from an earlier session: its pending eviction
     * is cancelled, so the join works on the same, most recent data.
     */
    public void refreshBeforeJoin(UUID uniqueId) {
        disposalTimestamps.remove(uniqueId);
    }

    public void reload() throws Exception {
        // Flushes on the caller's thread, but the repositories only queue the writes.
        updateRecords();
    }

    public void unload() throws Exception {
        updateRecords();
    }

    public void disposeCachedPlayerData(OfflinePlayer player) {
        disposeCachedPlayerData(player.getUniqueId());
    }

    public void disposeCachedPlayerData(UUID uniqueId) {
        // Only cached players get a deadline, and a later call moves it to 5 seconds from now; any
        // getPlayerIfCached call clears it.
        if (players.containsKey(uniqueId))
            disposalTimestamps.put(uniqueId, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5));
    }

    public CompletableFuture<PlayerData> fetchPlayerDataAsync(OfflinePlayer player) {
        return fetchPlayerDataAsync(player.getUniqueId());
    }

    public CompletableFuture<PlayerData> fetchPlayerDataAsync(UUID uniqueId) {
        Duels.debug(uniqueId + ": fetchPlayerDataAsync");
        // A cache hit returns a completed future even for a record awaiting disposal, and the
        // deadline stays in place.
        PlayerData cached = players.get(uniqueId);
        if (cached != null) {
            Duels.debug(uniqueId + ": fetchPlayerDataAsync cached");
            return CompletableFuture.completedFuture(cached);
        }

        Duels.debug(uniqueId + ": No cache, going to process data request");

        // Two callers racing for the same UUID share one database load instead of starting two.
        CompletableFuture<PlayerData> future = fetchRequestQueue.computeIfAbsent(uniqueId, key -> {
            Duels.debug(uniqueId + ": Processing data request...");
            CompletableFuture<PlayerData> result = CompletableFuture.supplyAsync(() -> {
                PlayerData data = getPlayerFromDatabaseSync(uniqueId);
                players.put(uniqueId, data);
                // A player who is not online when the load finishes gets the usual disposal delay.
                if (Bukkit.getPlayer(uniqueId) == null)
                    disposalTimestamps.putIfAbsent(uniqueId, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5));
                return data;
            }, Utilities.getAsyncService());
            // When the timeout passes, a load that is still running only triggers a warning; the
            // future is not cancelled or retried.
            final long fetchTimeout = Duels.getConfiguration().getDatabase().getFetchTimeout();
            Utilities.getSchedulerService().schedule(() -> {
                if (!result.isDone())
                    Duels.getLogger().warn(uniqueId + ": Data fetch is taking longer than " + fetchTimeout + "ms - still waiting on the database, not retrying.");
            }, fetchTimeout, TimeUnit.MILLISECONDS);
            // The queue entry is removed on success and on failure, so a failed load can be
            // requested again; after a failure nothing is cached and callers get the failed
            // future.
            result.whenComplete((data, throwable) -> {
                fetchRequestQueue.remove(uniqueId);
                if (throwable != null) Duels.getLogger().error("Error fetching player information", throwable);
            });
            return result;
        });
        Duels.debug(uniqueId + ": CompletableFuture ready: " + future.hashCode());
        return future;
    }

    public PlayerData getPlayerIfCached(UUID uniqueId, boolean requestCache) {
        // Any lookup cancels a pending eviction, even when nothing is cached.
        disposalTimestamps.remove(uniqueId);
        PlayerData data = players.get(uniqueId);
        // The background fetch fills the cache later, and this call still returns null.
        if (data == null && requestCache) fetchPlayerDataAsync(uniqueId);
        return data;
    }

    public PlayerData getPlayerIfCached(OfflinePlayer player, boolean requestCache) {
        return getPlayerIfCached(player.getUniqueId(), requestCache);
    }

    public PlayerData getCachedDataNow(OfflinePlayer player) {
        return getCachedDataNow(player.getUniqueId());
    }

    public PlayerData getCachedDataNow(UUID uniqueId) {
        // A miss starts a fetch before throwing, so a retry after the load finishes can succeed.
        final PlayerData data = getPlayerIfCached(uniqueId, true);
        if (data == null)
            throw new IllegalStateException("Player Data is not available");
        return data;
    }

    public boolean isDataCached(OfflinePlayer player) {
        return players.containsKey(player.getUniqueId());
    }

    @Deprecated
    public PlayerData unsafeFetchPlayerData(OfflinePlayer player) {
        // On a miss this blocks on the database, and the loaded record is not put into the cache.
        if (players.containsKey(player.getUniqueId()))
            return players.get(player.getUniqueId());
        return getPlayerFromDatabaseSync(player.getUniqueId());
    }

    /**
     * Runs the repository queries on the calling thread, which is the async service when called
     * from fetchPlayerDataAsync.
     */
    private PlayerData getPlayerFromDatabaseSync(UUID uniqueId) {
        Duels.debug(uniqueId + ": getPlayerFromDatabaseSync");
        PlayerDatabaseModel playerModel = playerRepository.fetchNowBy("UniqueId", uniqueId.toString());
        PlayerData record = null;

        // With no stored row, a fresh record is built with the name Bukkit reports for the UUID,
        // and its database id is set only when the queued insert completes.
        if (playerModel == null) {
            Duels.debug(uniqueId + ": Player Model empty");
            record = new PlayerData(uniqueId, Bukkit.getOfflinePlayer(uniqueId).getName());
            final PlayerDatabaseModel model = record.getPlayerHolder().getDatabaseModel();
            final PlayerData temp = record;
            playerRepository.insertLater(model)
                    .whenComplete((output, ignored) -> {
                        Duels.debug(uniqueId + ": Insert later database sync");
                        temp.getPlayerHolder().setDatabaseId(model.getId());
                    });
        } else {
            Duels.debug(uniqueId + ": playerModel present - " + playerModel.hashCode());
            Duels.debug(uniqueId + ": now loading storage model...");
            // Each part is fetched by UniqueId, the debug lines allow for a null storage model or
            // null lists, and PlayerData.from assembles the record from these parts.
            VirtualStorageDatabaseModel storageModel = storageRepository.fetchNowBy("UniqueId", uniqueId.toString());
            Duels.debug(uniqueId + ": storage model loaded - " + (storageModel == null ? "null" : storageModel.hashCode()));
            Duels.debug(uniqueId + ": now loading scoresModel...");
            List<RankingScoreDatabaseModel> scoresModel = rankingScoreRepository.fetchAllNowBy("UniqueId", uniqueId.toString());
            Duels.debug(uniqueId + ": scoresModel loaded - " + (scoresModel == null ? "null" : scoresModel.hashCode()));
            Duels.debug(uniqueId + ": now loading layoutsModel...");
            List<KitLayoutDatabaseModel> layoutsModel = layoutsRepository.fetchAllNowBy("UniqueId", uniqueId.toString());
            Duels.debug(uniqueId + ": layoutsModel loaded - " + (layoutsModel == null ? "null" : layoutsModel.hashCode()));
            Duels.debug(uniqueId + ": now loading playerKitsModel...");
            Duels.debug(uniqueId + ": preparing player data now - ");
            record = PlayerData.from(playerModel, storageModel, scoresModel, layoutsModel);

            // Modules get onLoad only after the record is built from its stored parts.
            for (DataModule<?> module : record.getModules().values())
                module.onLoad();

            Duels.debug(uniqueId + ": record created - " + record.hashCode());
        }
        Duels.debug(uniqueId + ": record ready - " + record.hashCode());

        return record;
    }

    /**
     * Deletes a player's kit layout for a specific game mode
     * @param data The PlayerData object
     * @param modeIdentifier The game mode identifier
     */
    public void deleteKitLayout(PlayerData data, String modeIdentifier) {
        // A mode with no layout has nothing to delete.
        final KitLayoutModelHolder layout = data.getLayoutorNull(modeIdentifier);
        if (layout == null)
            return;

        synchronized(data.getLayoutsHolder()) {
            // The delete is queued and the map entry removed under the flush lock, so no later
            // flush updates or reinserts this layout.
            layoutsRepository.deleteLater(layout.getDatabaseModel());
            data.getLayoutsHolder().remove(modeIdentifier);
        }
    }
}
