/*
 * Caches one player's stored data between loading and saving, split into a player-row holder, a
 * lost-items storage holder and maps of rating and layout holders. from() rebuilds all of it from
 * database rows, and the accessors here change the holders and set their dirty flags. Each
 * holder's getDatabaseModel takes a snapshot under its own databaseLock for saving. The storage
 * row differs from the others: when it has no id yet, its own markDirty starts the insert, and
 * setDatabaseId later records the returned id. The database id -1 means a row that has not been
 * inserted.
 */
package com.norsavo.phoenixduels.managers.players;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.gson.reflect.TypeToken;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.holder.DatabaseModelHolder;
import com.norsavo.phoenixduels.lib.common.trims.KitArmorTrim;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitSerialization;
import com.norsavo.phoenixduels.limbo.playerdata.DataModule;
import com.norsavo.phoenixduels.managers.players.layouts.KitLayoutDatabaseModel;
import com.norsavo.phoenixduels.managers.players.layouts.KitLayoutModelHolder;
import com.norsavo.phoenixduels.managers.players.ranking.RankingScoreDatabaseModel;
import com.norsavo.phoenixduels.managers.players.ranking.RankingScoreModelHolder;
import com.norsavo.phoenixduels.managers.players.storage.VirtualStorageDatabaseModel;
import com.norsavo.phoenixduels.managers.stats.PlayerStats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Everything cached for one player: the player row (preferences, streaks, the inventory cached
 * during a match), the lost-items storage, the ranked ratings per mode, the kit layouts and the
 * data modules of add-ons. PlayersManager flushes the parts marked dirty.
 */
@Getter
public class PlayerData {

    /**
     * cacheInventory puts armor right after this many storage slots, at indexes 36 and up.
     */
    private static final int STORAGE_SLOTS = 36;

    private final UUID uniqueId;
    private final PlayerHolder playerHolder;
    private final StorageHolder storageHolder;
    /** Rating holders keyed by mode id. */
    private final Map<String, RankingScoreModelHolder> scoresHolder = new ConcurrentHashMap<>();
    /** Layout holders keyed by kit id; also the lock for adding and removing layouts. */
    private final Map<String, KitLayoutModelHolder> layoutsHolder = new ConcurrentHashMap<>();
    private final Map<String, DataModule<?>> modules = new ConcurrentHashMap<>();

    /**
     * A first-time player. Rows get their ids once inserted.
     */
    public PlayerData(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        // -1 marks rows not yet inserted; StorageHolder.markDirty tests for this value before
        // starting an insert.
        this.playerHolder = new PlayerHolder(uniqueId, -1, name);
        this.storageHolder = new StorageHolder(uniqueId, -1, new ArrayList<>());
    }

    private PlayerData(UUID uniqueId, PlayerHolder playerHolder, StorageHolder storageHolder) {
        this.uniqueId = uniqueId;
        this.playerHolder = playerHolder;
        this.storageHolder = storageHolder;
    }

    /**
     * Rebuilds a stored player from its rows. A missing storage row becomes an empty storage that
     * is inserted when the first item is added.
     */
    public static PlayerData from(PlayerDatabaseModel player, VirtualStorageDatabaseModel storage,
                                  List<RankingScoreDatabaseModel> scores, List<KitLayoutDatabaseModel> layouts) {
        // UUID.fromString throws IllegalArgumentException when the stored text is not a valid
        // UUID.
        UUID uniqueId = UUID.fromString(player.getUniqueId());
        // A storage row with null items also starts as an empty list, but it keeps its database
        // id, so it is updated and not inserted again.
        PlayerData data = new PlayerData(uniqueId, new PlayerHolder(uniqueId, player),
                storage == null ? new StorageHolder(uniqueId, -1, new ArrayList<>())
                        : new StorageHolder(uniqueId, storage.getId(), storage.getItems() == null ? new ArrayList<>()
                        : BukkitSerialization.deserializeListFromBase64(storage.getItems())));

        // Keeps the stored name current, so name lookups find players who renamed.
        String currentName = Bukkit.getOfflinePlayer(uniqueId).getName();
        // getName can be null for a player this server does not know; a changed name goes through
        // setPlayerName, which marks the row dirty.
        if (currentName != null && !currentName.equals(player.getPlayerName()))
            data.playerHolder.setPlayerName(currentName);

        // Ratings are keyed by mode id, so a second row for the same mode replaces the first.
        if (scores != null)
            for (RankingScoreDatabaseModel score : scores)
                data.scoresHolder.put(score.getArenaModeId(),
                        new RankingScoreModelHolder(score.getId(), uniqueId, score.getArenaModeId(), score.getScore()));

        if (layouts != null)
            for (KitLayoutDatabaseModel layout : layouts)
                data.layoutsHolder.put(layout.getArenaModeId(), new KitLayoutModelHolder(layout.getId(), uniqueId,
                        layout.getArenaModeId(), readSlots(layout.getSlots()), readTrims(layout.getTrims())));
        return data;
    }

    private static BiMap<Integer, Integer> readSlots(String json) {
        // A null slots column gives an empty BiMap, not null.
        Map<Integer, Integer> slots = json == null ? null
                : Constants.GSON.fromJson(json, new TypeToken<Map<Integer, Integer>>() {}.getType());
        BiMap<Integer, Integer> result = HashBiMap.create();
        if (slots != null)
            // forcePut keeps a broken row (two slots on one target) loadable; the later entry wins.
            slots.forEach(result::forcePut);
        return result;
    }

    private static Map<Integer, KitArmorTrim> readTrims(String json) {
        // Unlike readSlots, a null column gives a null map here, not an empty one.
        return json == null ? null : Constants.GSON.fromJson(json, new TypeToken<Map<Integer, KitArmorTrim>>() {}.getType());
    }

    public String getName() {
        return playerHolder.getPlayerName();
    }

    public KitLayoutModelHolder getLayoutorNull(String kitId) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        return kitId == null ? null : layoutsHolder.get(kitId);
    }

    /**
     * A copy of the ratings, mode id to score.
     */
    public Map<String, Integer> getRankingScores() {
        // Returns a copy, so changes to the result do not reach the holders.
        Map<String, Integer> scores = new HashMap<>();
        scoresHolder.forEach((modeId, holder) -> scores.put(modeId, holder.getScore()));
        return scores;
    }

    public int getRankingScore(String modeId, int defaultRating) {
        RankingScoreModelHolder holder = scoresHolder.get(modeId);
        // The default is only returned and is not stored, so reading a rating never creates a
        // holder.
        return holder == null ? defaultRating : holder.getScore();
    }

    /**
     * Creates the rating on first use; either way it is marked for saving.
     */
    public void setRankingScore(String modeId, int score) {
        // computeIfAbsent on the ConcurrentHashMap creates at most one holder per mode, even with
        // concurrent callers; a new holder gets id -1, so it counts as not inserted.
        scoresHolder.computeIfAbsent(modeId, id -> new RankingScoreModelHolder(-1, uniqueId, id, score))
                .setScore(score);
    }

    public int getUnrankedWins() {
        return playerHolder.unrankedWins;
    }

    public void setUnrankedWins(int unrankedWins) {
        // The value is written before the dirty flag is set, so a save that sees the flag also
        // sees the new value.
        playerHolder.unrankedWins = unrankedWins;
        playerHolder.markDirty();
    }

    public boolean isRejectingDuelsRequest() {
        return playerHolder.rejectingDuelsRequest;
    }

    public void setRejectingDuelsRequest(boolean rejecting) {
        playerHolder.rejectingDuelsRequest = rejecting;
        playerHolder.markDirty();
    }

    public boolean isRejectingPartyRequest() {
        return playerHolder.rejectingPartyRequest;
    }

    public void setRejectingPartyRequest(boolean rejecting) {
        playerHolder.rejectingPartyRequest = rejecting;
        playerHolder.markDirty();
    }

    /**
     * Live map of the trims that apply to every kit, keyed "slot:MATERIAL".
     */
    public Map<String, KitArmorTrim> getGlobalArmorTrims() {
        // Returned without copying; getDatabaseModel writes it as JSON, or as null when it is
        // empty.
        return playerHolder.globalArmorTrims;
    }

    // Inventory cached while the player is in a match. It is kept in the player row, so it
    // survives a crash mid-match.

    /**
     * Snapshots the storage and armor slots (storage first, as setInventoryContents takes them).
     */
    public void cacheInventory(Player player) {
        PlayerInventory inventory = player.getInventory();
        ItemStack[] contents = inventory.getContents();
        ItemStack[] items = contents;
        // When getContents returns only the 36 storage slots, the armor is added after them; for
        // example, with 4 armor pieces the result has 40 entries, with armor at 36 to 39. A longer
        // array is used as it is.
        if (contents.length <= STORAGE_SLOTS) {
            ItemStack[] armor = inventory.getArmorContents();
            items = Arrays.copyOf(contents, STORAGE_SLOTS + armor.length);
            System.arraycopy(armor, 0, items, STORAGE_SLOTS, armor.length);
        }
        // Each stack is cloned, so the cache holds its own stacks and not the objects that
        // getContents returned.
        for (int i = 0; i < items.length; i++)
            items[i] = items[i] == null ? null : items[i].clone();
        unsafeSetCachedInventory(items);
    }

    public void cachePotionEffects(Player player) {
        unsafeSetCachedPotionEffects(new ArrayList<>(player.getActivePotionEffects()));
    }

    /**
     * Gives the cached items back and drops the cache. Does nothing when nothing is cached.
     */
    public void restoreInventory(Player player) {
        ItemStack[] cached = getCachedInventory();
        // With no cache the player's current items are left untouched.
        if (cached == null) return;
        Utilities.getNMSFactory().setInventoryContents(player.getInventory(), cached);
        // The contents are set first and then sent to the client, and the cache is only cleared
        // after that.
        player.updateInventory();
        unsafeSetCachedInventory(null);
    }

    /**
     * Gives the cached effects back and drops the cache. Does nothing when nothing is cached.
     */
    public void restorePotions(Player player) {
        Collection<PotionEffect> cached = getCachedPotionEffects();
        if (cached == null) return;
        for (PotionEffect effect : cached)
            player.addPotionEffect(effect, true);
        unsafeSetCachedPotionEffects(null);
    }

    public ItemStack[] getCachedInventory() {
        return playerHolder.getCachedInventory();
    }

    public Collection<PotionEffect> getCachedPotionEffects() {
        return playerHolder.cachedPotionEffects;
    }

    public boolean validCachedInventory() {
        // These check the raw fields, so a cache that is cleared after a restore reads as invalid.
        return playerHolder.cachedInventory != null;
    }

    public boolean validCachedPotionEffects() {
        return playerHolder.cachedPotionEffects != null;
    }

    /**
     * Replaces the cache without touching the player; marks the row for saving.
     */
    public void unsafeSetCachedInventory(ItemStack[] items) {
        // The array is stored as given, without a copy; null clears the cache.
        playerHolder.cachedInventory = items;
        playerHolder.markDirty();
    }

    public void unsafeSetCachedPotionEffects(Collection<PotionEffect> effects) {
        // Stored as an unmodifiable copy, so later changes to the caller's collection do not
        // change the cache.
        playerHolder.cachedPotionEffects = effects == null ? null : Collections.unmodifiableList(new ArrayList<>(effects));
        playerHolder.markDirty();
    }

    /**
     * The player row: name, cached inventory and effects, preferences, streaks per match type,
     * unranked wins and global trims.
     */
    public static class PlayerHolder implements DatabaseModelHolder<PlayerDatabaseModel> {

        /**
         * Indexes into the four-int array kept for each match type in streaks.
         */
        private static final int WIN = 0, LOST = 1, KILL = 2, DEATH = 3;

        /**
         * Guards databaseId and the streaks map, and is also passed into PlayerDatabaseModel.
         */
        private final Object databaseLock = new Object();
        private final UUID uniqueId;
        private int databaseId;
        @Getter
        private volatile String playerName;
        private volatile ItemStack[] cachedInventory;
        private volatile Collection<PotionEffect> cachedPotionEffects;
        private volatile boolean rejectingDuelsRequest;
        private volatile boolean rejectingPartyRequest;
        /**
         * EnumMap is not thread-safe, so every read and write goes through databaseLock.
         */
        private final Map<PlayerStats.MatchType, int[]> streaks = new EnumMap<>(PlayerStats.MatchType.class);
        private volatile int unrankedWins;
        private final Map<String, KitArmorTrim> globalArmorTrims = new ConcurrentHashMap<>();
        private volatile boolean dirty;

        private PlayerHolder(UUID uniqueId, int databaseId, String playerName) {
            this.uniqueId = uniqueId;
            this.databaseId = databaseId;
            this.playerName = playerName;
        }

        private PlayerHolder(UUID uniqueId, PlayerDatabaseModel model) {
            this(uniqueId, model.getId(), model.getPlayerName());
            // A null column leaves no cached inventory; otherwise the stored base64 is decoded
            // back into stacks.
            this.cachedInventory = model.getCachedInventory() == null ? null
                    : BukkitSerialization.deserializeInventoryFromBase64(model.getCachedInventory());
            this.cachedPotionEffects = readEffects(model.getCachedPotionEffects());
            this.rejectingDuelsRequest = model.isRejectingDuelsRequest();
            this.rejectingPartyRequest = model.isRejectingPartyRequest();
            this.unrankedWins = model.getUnrankedWins();
            if (model.getStreaks() != null) {
                // Keys are enum names, matching what getDatabaseModel writes; stored names that no
                // MatchType has are ignored.
                Map<String, int[]> stored = Constants.GSON.fromJson(model.getStreaks(), new TypeToken<Map<String, int[]>>() {}.getType());
                for (PlayerStats.MatchType type : PlayerStats.MatchType.values()) {
                    int[] values = stored.get(type.name());
                    // copyOf fixes the length at 4, padding with zeros, for example [3, 1] becomes
                    // [3, 1, 0, 0].
                    if (values != null) streaks.put(type, Arrays.copyOf(values, 4));
                }
            }
            // Without stored trims the map stays empty, which matches getDatabaseModel writing
            // null for an empty map.
            if (model.getGlobalArmorTrims() != null)
                this.globalArmorTrims.putAll(Constants.GSON.<Map<String, KitArmorTrim>>fromJson(model.getGlobalArmorTrims(),
                        new TypeToken<Map<String, KitArmorTrim>>() {}.getType()));
        }

        private void setPlayerName(String playerName) {
            this.playerName = playerName;
            markDirty();
        }

        public ItemStack[] getCachedInventory() {
            return cachedInventory;
        }

        private int getStreak(PlayerStats.MatchType type, int index) {
            synchronized (databaseLock) {
                int[] values = streaks.get(type);
                // A match type with no entry reads as a streak of 0.
                return values == null ? 0 : values[index];
            }
        }

        private void setStreak(PlayerStats.MatchType type, int index, int value) {
            synchronized (databaseLock) {
                // The first write for a type creates a zeroed array, so the other three streaks
                // start at 0.
                streaks.computeIfAbsent(type, t -> new int[4])[index] = value;
            }
            // markDirty runs outside the lock, since it only sets a volatile flag.
            markDirty();
        }

        public int getWinStreak(PlayerStats.MatchType type) {
            return getStreak(type, WIN);
        }

        public int getLostStreak(PlayerStats.MatchType type) {
            return getStreak(type, LOST);
        }

        public int getKillStreak(PlayerStats.MatchType type) {
            return getStreak(type, KILL);
        }

        public int getDeathStreak(PlayerStats.MatchType type) {
            return getStreak(type, DEATH);
        }

        public void setWinStreak(PlayerStats.MatchType type, int value) {
            setStreak(type, WIN, value);
        }

        public void setLostStreak(PlayerStats.MatchType type, int value) {
            setStreak(type, LOST, value);
        }

        public void setKillStreak(PlayerStats.MatchType type, int value) {
            setStreak(type, KILL, value);
        }

        public void setDeathStreak(PlayerStats.MatchType type, int value) {
            setStreak(type, DEATH, value);
        }

        @Override
        public int getDatabaseId() {
            synchronized (databaseLock) {
                return databaseId;
            }
        }

        /**
         * Marks the row dirty, so changes made while the insert was pending are written too.
         */
        @Override
        public void setDatabaseId(int databaseId) {
            synchronized (databaseLock) {
                this.databaseId = databaseId;
            }
            markDirty();
        }

        @Override
        public void markDirty() {
            // The flag is volatile and set without the lock, so a save thread sees it without
            // synchronizing.
            dirty = true;
        }

        @Override
        public void unmarkDirty() {
            dirty = false;
        }

        @Override
        public boolean isDirty() {
            return dirty;
        }

        @Override
        public PlayerDatabaseModel getDatabaseModel() {
            synchronized (databaseLock) {
                Map<String, int[]> streakJson = new HashMap<>();
                // The arrays are cloned, so the model does not change when streaks are updated
                // later.
                streaks.forEach((type, values) -> streakJson.put(type.name(), values.clone()));
                // The volatile field is read once into a local, so the null check and the
                // serialization see the same array.
                ItemStack[] inventory = cachedInventory;
                return new PlayerDatabaseModel(
                        databaseLock,
                        databaseId,
                        uniqueId.toString(),
                        playerName,
                        inventory == null ? null : BukkitSerialization.serializeListToBase64(Arrays.asList(inventory)),
                        writeEffects(cachedPotionEffects),
                        rejectingDuelsRequest,
                        rejectingPartyRequest,
                        Constants.GSON.toJson(streakJson),
                        unrankedWins,
                        globalArmorTrims.isEmpty() ? null : Constants.GSON.toJson(new HashMap<>(globalArmorTrims))
                );
            }
        }
    }

    /**
     * Each effect becomes NAME:duration:amplifier:ambient:particles, with entries joined by
     * semicolons; for example, two effects give two such groups separated by ';'.
     */
    private static String writeEffects(Collection<PotionEffect> effects) {
        if (effects == null) return null;
        StringBuilder text = new StringBuilder();
        for (PotionEffect effect : effects) {
            if (text.length() > 0) text.append(';');
            text.append(effect.getType().getName()).append(':').append(effect.getDuration()).append(':')
                    .append(effect.getAmplifier()).append(':').append(effect.isAmbient()).append(':').append(effect.hasParticles());
        }
        return text.toString();
    }

    private static Collection<PotionEffect> readEffects(String text) {
        if (text == null) return null;
        List<PotionEffect> effects = new ArrayList<>();
        for (String entry : text.split(";")) {
            String[] parts = entry.split(":");
            // Entries without exactly five parts are skipped; a bad number in parts 1 or 2 throws
            // NumberFormatException from parseInt.
            PotionEffectType type = parts.length == 5 ? PotionEffectType.getByName(parts[0]) : null;
            // Effects this server does not know are dropped.
            if (type != null)
                effects.add(new PotionEffect(type, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                        Boolean.parseBoolean(parts[3]), Boolean.parseBoolean(parts[4])));
        }
        // Unmodifiable, like the list that unsafeSetCachedPotionEffects stores.
        return Collections.unmodifiableList(effects);
    }

    /**
     * The lost-items storage. Its row is inserted when the first item arrives.
     */
    public static class StorageHolder implements DatabaseModelHolder<VirtualStorageDatabaseModel> {

        /**
         * Guards databaseId and inserting, and is also passed into VirtualStorageDatabaseModel.
         */
        private final Object databaseLock = new Object();
        private final UUID uniqueId;
        private int databaseId;
        /**
         * True while an insert is pending, so further markDirty calls do not start a second
         * insert.
         */
        private boolean inserting;
        private final List<ItemStack> items;
        private volatile boolean dirty;

        private StorageHolder(UUID uniqueId, int databaseId, List<ItemStack> items) {
            this.uniqueId = uniqueId;
            this.databaseId = databaseId;
            // Wrapped with Collections.synchronizedList, so single calls are atomic, but iteration
            // must hold the list's lock, as getDatabaseModel does.
            this.items = Collections.synchronizedList(items);
        }

        /**
         * Live list of the stored items, oldest first.
         */
        public List<ItemStack> getItems() {
            return items;
        }

        public void addItem(ItemStack item) {
            items.add(item);
            markDirty();
        }

        public void removeItem(int index) {
            // An index outside the list throws IndexOutOfBoundsException, and the row is then not
            // marked dirty.
            items.remove(index);
            markDirty();
        }

        @Override
        public int getDatabaseId() {
            synchronized (databaseLock) {
                return databaseId;
            }
        }

        @Override
        public void setDatabaseId(int databaseId) {
            synchronized (databaseLock) {
                this.databaseId = databaseId;
                // The pending flag is cleared together with the id; the markDirty that follows
                // then returns early, and it leaves the row dirty, so items added during the
                // insert are saved by an update.
                this.inserting = false;
            }
            markDirty();
        }

        /**
         * PlayersManager only updates this row, so a row that does not exist yet is inserted here.
         */
        @Override
        public void markDirty() {
            // The flag is set before the early return, so an existing row is still updated.
            dirty = true;
            synchronized (databaseLock) {
                // Returns when the row already exists or an insert is pending; only the first
                // caller of a new row gets past this point.
                if (databaseId != -1 || inserting) return;
                inserting = true;
            }
            // getDatabaseModel takes databaseLock itself, so the model is built after the lock
            // above is released.
            VirtualStorageDatabaseModel model = getDatabaseModel();
            Duels.getPlayersManager().getStorageRepository().insertLater(model)
                    .whenComplete((done, failure) -> {
                        // The id is read from the model that was inserted; on failure the pending
                        // flag is reset, so the next markDirty tries the insert again.
                        if (failure == null) setDatabaseId(model.getId());
                        else synchronized (databaseLock) {
                            inserting = false;
                        }
                    });
        }

        @Override
        public void unmarkDirty() {
            dirty = false;
        }

        @Override
        public boolean isDirty() {
            return dirty;
        }

        @Override
        public VirtualStorageDatabaseModel getDatabaseModel() {
            synchronized (databaseLock) {
                List<ItemStack> snapshot;
                synchronized (items) {
                    // Copying under the list's own lock gives a consistent snapshot, even while
                    // addItem or removeItem run on other threads.
                    snapshot = new ArrayList<>(items);
                }
                return new VirtualStorageDatabaseModel(databaseLock, databaseId, uniqueId.toString(),
                        BukkitSerialization.serializeListToBase64(snapshot));
            }
        }
    }
}
