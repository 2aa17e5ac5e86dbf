/*
 * Keeps the server's duel maps in memory, loads and migrates them from the plugin's maps folder,
 * and manages the physical arena copies placed for each map. Maps are read once at load into a
 * sorted set, and each is paired with the configuration worker that saves it back to its YAML
 * file. Arena pools are created lazily per map and kept in step with match start and end events.
 * Creating, deleting and undoing arenas copies a map's captured template into the world, either as
 * a WorldEdit clipboard or as a block-diff state, chosen by the map's regen engine. The Lite
 * edition caps both the number of maps and the number of arenas per map.
 */
package com.norsavo.phoenixduels.managers;

import com.google.common.collect.Iterables;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.events.MatchPreEndEvent;
import com.norsavo.phoenixduels.api.events.MatchPreStartEvent;
import com.norsavo.phoenixduels.internal.ArenaLocation;
import com.norsavo.phoenixduels.internal.ParticleUtil;
import com.norsavo.phoenixduels.internal.ServerLinks;
import com.norsavo.phoenixduels.internal.SortedCustomSet;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.blockdiff.BlockDiffRestoreTask;
import com.norsavo.phoenixduels.internal.blockdiff.BlockDiffState;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.particles.Particle;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixduels.lib.common.utils.utility.FileUtil;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.maps.AutoArenaGenerator;
import com.norsavo.phoenixduels.managers.maps.CachedMap;
import com.norsavo.phoenixduels.managers.maps.GridArenaGenerator;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.MapArenasPool;
import com.norsavo.phoenixduels.managers.maps.MapGroups;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;
import com.norsavo.phoenixduels.sdk.hooks.worldedit.WorldEditClipboard;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class MapsManager implements Listener {

    /** Free map cap. */
    public static final int LITE_MAX_MAPS = 5;

    /** Legacy single-object free-for-all position key kept alive only for migrating old map files. */
    private static final String LEGACY_FFA_POSITION_KEY = "ffa-position";

    /** Free arenas-per-map cap. */
    public static final int LITE_MAX_ARENAS_PER_MAP = 2;

    /** Extra Lite map slot granted while the server is linked (see ServerLinks). */
    public static final int LINKED_MAP_BONUS = 1;

    /**
     * Map cap used when registering new maps in the Lite edition: 5, or 6 while ServerLinks
     * reports the server as linked.
     */
    public static int liteMaxMaps() {
        return LITE_MAX_MAPS + (ServerLinks.isLinked() ? LINKED_MAP_BONUS : 0);
    }

    /** Hard ceiling on loaded map files: the 5 free slots plus the one from the link. */
    public static int liteMaxLoadedMaps() {
        // Used only while reading files at startup, so a linked server's sixth map still loads
        // when the link is not active at load time.
        return LITE_MAX_MAPS + 1;
    }

    @Getter
    private final PhoenixDuels plugin;
    /**
     * Orders maps by their stored sort order and then by identifier. The second argument receives
     * a map and an order value and writes that value into the map's sort order, which is how
     * normalize() can renumber maps.
     */
    @Getter
    private final SortedCustomSet<CachedMap> mapsSet = new SortedCustomSet<>(
            Comparator.comparingInt((CachedMap p) -> p.getMap().getSortOrder())
                    .thenComparing(p -> p.getMap().getIdentifier()),
            (map, order) -> map.getMap().setSortOrder(order));

    /**
     * Pools are keyed by the Map object itself, not by its identifier. A reloaded map is a new
     * object, so its old pool has to be removed explicitly.
     */
    private final java.util.Map<Map, MapArenasPool> lazyPools = new HashMap<>();
    /**
     * At most one pending single-arena undo per admin UUID; a newer arena creation replaces the
     * older entry.
     */
    private final java.util.Map<UUID, PendingArenaUndo> pendingArenaUndos = new HashMap<>();
    /**
     * One batch of grid undo entries per admin UUID. A batch exists only after beginGridUndoBatch
     * has been called for that admin.
     */
    private final java.util.Map<UUID, List<GridUndoEntry>> pendingGridUndos = new HashMap<>();
    @Getter
    private final AutoArenaGenerator autoArenaGenerator = new AutoArenaGenerator(this);
    @Getter
    private final GridArenaGenerator gridArenaGenerator = new GridArenaGenerator(this);
    /**
     * Five minutes, which is 300000 ms, measured from when an undo entry is created.
     */
    private static final long UNDO_EXPIRATION_MILLIS = TimeUnit.MINUTES.toMillis(5);

    @Getter private final MapGroups groups;

    /**
     * MapGroups receives groups.yml, the async service as its executor, a supplier of every
     * registered map (disabled ones included), saveMap as its save callback and an info logger.
     */
    public MapsManager(PhoenixDuels plugin) {
        this.plugin = plugin;
        this.groups = new MapGroups(new java.io.File(plugin.getDataFolder(), "groups.yml"),
                r -> Utilities.getAsyncService().execute(r),
                this::getRegisteredMaps,
                this::saveMap,
                msg -> plugin.getLogger().info(msg));
    }

    /**
     * Maps have to be loaded before the listener is registered, because the match event handlers
     * look up pools by map.
     */
    public void load() throws Exception {
        loadMapsFromFolder();

        plugin.getEventBus().registerListener(this);
    }

    /**
     * Creates the pool on first request and caches it. Any map object can get a pool this way,
     * even one that has not been registered.
     */
    public MapArenasPool getMapPool(Map map) {
        MapArenasPool pool = lazyPools.get(map);
        if (pool == null) {
            pool = new MapArenasPool(this, map);
            lazyPools.put(map, pool);
        }

        return pool;
    }

    private void loadMapsFromFolder() throws Exception {
        // The whole load holds the set's lock, so lookups through getCachedMapOrNull wait until
        // loading is finished.
        synchronized (mapsSet) {
            mapsSet.clear();

            File mapsFolder = new File(plugin.getDataFolder(), "maps");
            if (!mapsFolder.exists()) {
                File arenasFolder = new File(plugin.getDataFolder(), "arenas");
                if (arenasFolder.exists()) {
                    // An older "arenas" folder is renamed to "maps" so that existing files carry
                    // over. The folder is created only when neither folder exists.
                    arenasFolder.renameTo(mapsFolder);
                } else {
                    mapsFolder.mkdirs();
                }
            }

            // Returning here would skip loadGroups below, so the groups are loaded first.
            boolean empty = mapsFolder.listFiles().length == 0;
            if (empty) {
                loadGroups();
                return;
            }

            int loadedCount = 0;
            for (File file : mapsFolder.listFiles()) {
                // Only plain files with a yml extension, in any letter case, are read; subfolders
                // and other files are ignored.
                if (file.isFile() && FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase("yml")) {
                    String fileName = FileUtil.getNameWithoutExtension(file.getName());

                    // The free map cap is enforced at load time: files beyond it stay on disk
                    // but are not loaded.
                    if (Duels.getEdition() == Edition.LITE) {
                        // The count goes up for every YAML file, including ones later rejected as
                        // duplicates. With 8 files, the 7th and 8th in listFiles order are skipped
                        // with a warning.
                        loadedCount++;
                        if (loadedCount > liteMaxLoadedMaps()) {
                            plugin.getLogger().warn(
                                    "Map \"" + fileName + "\" was not loaded. Maximum amount ("
                                            + liteMaxLoadedMaps() + ") allowed exceeded for the free version.");
                            continue;
                        }
                    }

                    // Legacy migration rewrites the file before the configuration worker reads it,
                    // so the Map sees only the new key layout.
                    migrateLegacyFreeForAllPosition(file);

                    Map map = new Map(plugin);
                    // The map is marked registered before its configuration is read.
                    map.markRegistered();

                    CachedMap cachedInstance = createCache(map, fileName);
                    // validate() is what loads the file contents into the Map. Until it runs, the
                    // identifier used in the duplicate check below is not yet known from the file.
                    cachedInstance.getConfigurationWorker().validate();
                    // Lite removes the keys it does not support from the file once it is loaded.
                    if (Duels.getEdition() == Edition.LITE) {
                        // The file is re-saved on every Lite load, after the Map has already read
                        // it. The auto-generation block is therefore gone from disk but may still
                        // have been read into memory during this load.
                        stripLiteOnlyMapKeys(file);
                    }

                    // The lookup ignores letter case, so "Sky" and "sky" in two files count as a
                    // duplicate. The first file read wins, and the second is skipped with a
                    // warning.
                    if (this.getMapOrNull(map.getIdentifier()) != null) {
                        plugin.getLogger().warn("Arena \"" + map.getIdentifier() + "\" already registered. Do you have duplicated files?");
                    } else {
                        mapsSet.add(cachedInstance);
                    }
                }
            }

            // Identity keys are used because the sort order, which the set's comparator uses, is
            // about to change.
            java.util.Map<CachedMap, Integer> loadedOrders = new java.util.IdentityHashMap<>();
            for (CachedMap cached : mapsSet) {
                loadedOrders.put(cached, cached.getMap().getSortOrder());
            }
            // normalize() may renumber sort orders, for example to close gaps. Only maps whose
            // order actually changed are queued for saving, so untouched files are not rewritten.
            mapsSet.normalize();
            for (CachedMap cached : mapsSet) {
                // Unboxing turns this into an int comparison.
                if (loadedOrders.get(cached) != cached.getMap().getSortOrder()) {
                    plugin.getFilesWorker().queueSave(cached.getConfigurationWorker());
                }
            }
        }
        // Groups load after the maps because adoptFromMaps reads the registered maps through the
        // supplier given to the constructor.
        loadGroups();
    }

    private void loadGroups() {
        // Groups are a Premium feature; other editions never read groups.yml.
        if (Duels.getEdition() != Edition.PREMIUM) return;
        groups.load();
        groups.adoptFromMaps();
    }

    private void migrateLegacyFreeForAllPosition(File file) {
        try {
            // A cheap text search runs first so that files without the legacy key are never parsed
            // or rewritten.
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            if (!content.contains(LEGACY_FFA_POSITION_KEY + ":")) {
                return;
            }

            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            // The key is checked under "template". A match somewhere else in the text leaves the
            // file untouched, because this section is then null.
            ConfigurationSection legacy = yaml.getConfigurationSection("template." + LEGACY_FFA_POSITION_KEY);
            if (legacy == null) {
                return;
            }

            ConfigurationSection positions = yaml.getConfigurationSection("template.ffa-positions");
            // The legacy position is copied in as entry "0" only when no new-style positions
            // exist. If some already exist, the legacy entry is simply dropped and the existing
            // list is kept.
            if (positions == null || positions.getKeys(false).isEmpty()) {
                yaml.set("template.ffa-positions", null);
                yaml.createSection("template.ffa-positions.0", legacy.getValues(false));
            }

            // The legacy key is removed in both cases, so the migration runs at most once for a
            // file that saves successfully.
            yaml.set("template." + LEGACY_FFA_POSITION_KEY, null);
            yaml.save(file);
        } catch (IOException e) {
            // A failed save is logged and loading continues with whatever the file contains.
            plugin.getLogger().warn("Failed to migrate the free-for-all position of map \"" + file.getName() + "\": " + e.getMessage());
        }
    }

    /**
     * Removes the keys the Lite edition does not support (the auto-generation block) from a map file.
     */
    private void stripLiteOnlyMapKeys(File file) {
        try {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            // Setting a path to null removes the whole auto-generation section.
            yaml.set("auto-generation", null);
            yaml.save(file);
        } catch (IOException e) {
            plugin.getLogger().warn("Failed to strip free-only keys from map \"" + file.getName() + "\": " + e.getMessage());
        }
    }

    public void unload() {
        // Pools and pending undos are left as they are; only the registry is emptied.
        this.mapsSet.clear();
    }

    public void reload() throws Exception {
        // Lookups made between unload and the end of the reload see an empty or partly filled set.
        unload();
        loadMapsFromFolder();
    }

    /**
     * Nothing is written immediately: the save is queued on the plugin's files worker. It throws
     * when the identifier is not registered.
     */
    public void saveMap(Map map) {
        CachedMap cache = getCachedMapOrNull(map.getIdentifier());
        Validate.isTrue(cache != null, "Arena is not present in the system");
        plugin.getFilesWorker().queueSave(cache.getConfigurationWorker());
    }

    /**
     * Registering an identifier that already exists (ignoring case) returns silently, before the
     * Lite limit is checked, so it never throws.
     */
    public void registerMap(Map map, boolean createFile) {
        if (getCachedMapOrNull(map.getIdentifier()) != null) {
            return;
        }
        if (isAtLiteMapLimit()) {
            // Uses the first line of the translated "plans.limit.maps" message, with %limit%
            // replaced by liteMaxMaps().
            throw new IllegalStateException(Translations.t("plans.limit.maps", "%limit%", liteMaxMaps())[0]);
        }

        // For example, "Sky Arena-2" is stored as maps/Sky_Arena_2.yml; the identifier itself
        // keeps its spaces and hyphens.
        String fileName = map.getIdentifier().replace(" ", "_").replace("-", "_");
        mapsSet.add(createCache(map, fileName));

        if (createFile) {
            // Saving is only possible after the cache has been added, because saveMap looks the
            // map up in mapsSet.
            saveMap(map);
        }

        map.markRegistered();
    }

    /**
     * Holds the match map's lock for both scans, so matches cannot be added or removed while it
     * checks.
     */
    public boolean hasLiveMatch(Map map) {
        MapArenasPool pool = getMapPool(map);
        java.util.Map<PhysicalArena, ArenaMatch> matchs = Duels.getMatchsManager().getMatchs();
        synchronized (matchs) {
            for (PhysicalArena instance : pool.getInstances()) {
                if (matchs.containsKey(instance)) {
                    return true;
                }
            }
            // Also count running matches on arenas of this map that are no longer in the pool.
            for (PhysicalArena running : matchs.keySet()) {
                // Compares by identity: a Map object produced by reloadMap does not match arenas
                // that still point at the old object.
                if (running.getMap() == map) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Re-reads the map from its existing file into a fresh Map object and swaps it into the set.
     * Returns null when the identifier is not registered.
     */
    public Map reloadMap(Map map) throws Exception {
        synchronized (mapsSet) {
            CachedMap cache = getCachedMapOrNull(map.getIdentifier());
            if (cache == null) return null;

            java.io.File file = cache.getConfigurationWorker().getConfigurationFile();
            String fileName = FileUtil.getNameWithoutExtension(file.getName());

            Map reloaded = new Map(plugin);
            reloaded.markRegistered();
            CachedMap reloadedCache = createCache(reloaded, fileName);
            reloadedCache.getConfigurationWorker().validate();

            // The old pool is cleared and dropped, so the next getMapPool call for the reloaded
            // map builds a new one. Holders of the old Map object keep a stale reference.
            MapArenasPool pool = getMapPool(map);
            pool.clear();
            lazyPools.remove(map);

            mapsSet.remove(cache);
            mapsSet.add(reloadedCache);

            return reloaded;
        }
    }

    /**
     * Running matches on pooled instances are stopped first; only after that are the pool cleared
     * and the map removed from the set.
     */
    public void unregisterMap(Map map, boolean eraseFile) {
        CachedMap cache = getCachedMapOrNull(map.getIdentifier());
        if (cache == null) return;

        // Stop any matches currently running on this map's instances before destroying them.
        MapArenasPool pool = getMapPool(map);
        for (PhysicalArena instance : pool.getInstances()) {
            ArenaMatch currentMatch = Duels.getMatchsManager().getMatchs().get(instance);
            if (currentMatch != null) {
                currentMatch.stop(true);
            }
        }

        pool.clear();
        lazyPools.remove(map);
        mapsSet.remove(cache);

        // Erasing deletes the YAML file and also the stored clipboard blob and block-diff state
        // kept under the map's blob key.
        if (eraseFile) {
            cache.getConfigurationWorker().getConfigurationFile().delete();
            plugin.getBlobManager().deleteBlob(map.getBlobKey(), false);
            plugin.getRegenStateManager().deleteState(map.getBlobKey(), false);
        }
    }

    public Map getMapOrNull(String identifier) {
        if (identifier == null) return null;
        CachedMap cached = getCachedMapOrNull(identifier);
        return cached == null ? null : cached.getMap();
    }

    /**
     * Builds a text key from the arena's reference location: world name, x, y and z joined with
     * semicolons. findArenaInstance uses it to match stored keys back to arenas.
     */
    public static String arenaInstanceKey(com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena instance) {
        com.norsavo.phoenixduels.internal.ArenaLocation reference = instance.getReference();
        return reference.getWorldName() + ";" + reference.getX() + ";" + reference.getY() + ";" + reference.getZ();
    }

    /**
     * Linear search over the map's arenas. Returns null for a null key or when no arena's
     * reference gives the same key.
     */
    public com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena findArenaInstance(Map map, String instanceKey) {
        if (instanceKey == null) return null;
        for (com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena candidate : map.getArenas()) {
            if (arenaInstanceKey(candidate).equals(instanceKey)) {
                return candidate;
            }
        }
        return null;
    }

    private CachedMap getCachedMapOrNull(String identifier) {
        synchronized (mapsSet) {
            // A case-insensitive linear scan under the set's lock. When two entries differ only in
            // case, the first in sort order is returned.
            return mapsSet.stream()
                    .filter(c -> c.getMap().getIdentifier().equalsIgnoreCase(identifier))
                    .findFirst()
                    .orElse(null);
        }
    }

    /**
     * The worker is built with "map.yml" and the relative path maps/<fileName>.yml, and binds the
     * given map to that file.
     */
    private CachedMap createCache(Map map, String fileName) {
        com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker configurationWorker = new ConfigurationWorker(
                plugin,
                map,
                "map.yml",
                "maps/" + fileName + ".yml");
        return new CachedMap(configurationWorker, map);
    }

    public Set<String> getMapsIdentifier() {
        // Includes disabled maps.
        return mapsSet.stream().map(c -> c.getMap().getIdentifier()).collect(Collectors.toSet());
    }

    public List<Map> getMaps() {
        // Only enabled maps are returned, in sort order; registration and the Lite cap still count
        // disabled ones.
        return mapsSet.stream().map(a -> a.map).filter(Map::isEnabled).collect(Collectors.toList());
    }

    public List<Map> getRegisteredMaps() {
        // Every map in sort order, disabled ones included. MapGroups uses this as its supplier.
        return mapsSet.stream().map(a -> a.map).collect(Collectors.toList());
    }

    public int countMaps() {
        return mapsSet.size();
    }

    public boolean isAtLiteMapLimit() {
        // In Lite with no link, the limit is reached at 5 maps; while linked, at 6.
        return Duels.getEdition() == Edition.LITE && countMaps() >= liteMaxMaps();
    }

    @EventHandler
    public void onMatchStart(MatchPreStartEvent event) {
        // The cast assumes that every match sent through these events is an ArenaMatch.
        ArenaMatch match = (ArenaMatch) event.getMatch();
        MapArenasPool pool = getMapPool(match.getArena().getMap());
        // Marking the arena busy keeps getAvailableInstances from handing it to generateBlobFile
        // or createArena while the match runs.
        pool.markBusy(match.getArena());
    }

    @EventHandler
    public void onMatchEnd(MatchPreEndEvent event) {
        ArenaMatch match = (ArenaMatch) event.getMatch();
        MapArenasPool pool = getMapPool(match.getArena().getMap());
        // Runs on the pre-end event, so the arena counts as available again before the match has
        // finished ending.
        pool.markAvailable(match.getArena());
    }

    /**
     * Capture the map's template from its first available instance.
     */
    public void generateBlobFile(Map map) throws Exception {
        // Checked up front so that a missing WorldEdit plugin fails before any instance is picked.
        if (map.getRegenEngine() == RegenEngine.WORLDEDIT && !plugin.isWorldEditInstalled()) {
            throw new IllegalStateException("WorldEdit/FAWE plugin is required to create an instance");
        }

        // Only an arena with no running match is used as the source, so players cannot change
        // blocks while they are copied.
        PhysicalArena physicalArena = Iterables.getFirst(getMapPool(map).getAvailableInstances(), null);
        if (physicalArena == null) {
            throw new IllegalStateException("There are no available instances to copy the arena. Try again later.");
        }
        if (physicalArena.getUniversalRegion() == null) {
            throw new IllegalStateException("Universal Region is invalid.");
        }

        switch (map.getRegenEngine()) {
            case WORLDEDIT:
                // The clipboard's origin is the instance's reference location, which is where
                // pasteTemplate and createArena later paste it.
                plugin.getBlobManager().generateClipboardAndSave(map.getBlobKey(), physicalArena.getUniversalRegion(), physicalArena.getInstance().getReference().toLocation());
                break;
            default:
                // Any engine other than WORLDEDIT captures a block-diff state of the region.
                plugin.getRegenStateManager().captureAndSave(map.getBlobKey(), physicalArena.getUniversalRegion());
                break;
        }
    }

    /**
     * Paste the template of 'map' into 'instance'. The result depends on which {@link RegenEngine}
     * the map uses:
     * <ul>
     *   <li>WorldEdit - the arena was captured as a schematic clipboard; it is pasted back at the
     *       instance's world position.</li>
     *   <li>Internal - the arena was captured as a block-diff state; it is restored block-by-block
     *       in the background.</li>
     * </ul>
     */
    public CompletableFuture<Void> pasteTemplate(Map map, PhysicalArena target) {
        CompletableFuture<Void> future = new CompletableFuture<>();

        if (map.getRegenEngine() == RegenEngine.WORLDEDIT) {
            // The clipboard is loaded off the main thread, waiting at most 3 seconds. A timeout
            // ends up in the outer catch and fails the future.
            Utilities.getAsyncService().execute(() -> {
                try {
                    WorldEditClipboard clipboard = plugin.getBlobManager().getClipboardOrNull(map.getBlobKey()).get(3, TimeUnit.SECONDS);
                    if (clipboard == null) {
                        future.completeExceptionally(new IllegalStateException("No schematic captured for this map"));
                        return;
                    }

                    // The paste is scheduled back onto the thread that owns the target's location,
                    // since world edits need it. Both the success and the failure of the paste end
                    // the returned future.
                    Duels.getScheduler().runSync(target.getInstance().getReference().toLocation(), () -> {
                        try {
                            PhoenixDuels.getInstance().getWorldEdit().pasteClipboard(clipboard, target.getInstance().getReference().toLocation());
                            future.complete(null);
                        } catch (Exception e) {
                            future.completeExceptionally(e);
                        }
                    });
                } catch (Exception ex) {
                    future.completeExceptionally(ex);
                }
            });
        } else {
            BlockDiffState diffState = plugin.getRegenStateManager().getStateOrNull(map.getBlobKey());
            if (diffState == null) {
                future.completeExceptionally(new IllegalStateException("No INTERNAL state captured for this map"));
                // Fails at once without doing anything when the map has never been captured with
                // the internal engine.
                return future;
            }

            BlockDiffRestoreTask task = new BlockDiffRestoreTask(
                    target.getUniversalRegion(), diffState,
                    Duels.getConfiguration().getRegenInternalBlocksPerCycle(),
                    Duels.getConfiguration().getRegenInternalMaxChunksPerCycle());
            // Returns the restore task's own future, so callers learn when the last block batch
            // has been written. The batch sizes come from the configured per-cycle limits.
            return task.start();
        }

        return future;
    }

    public void createArena(Map map, Location location, boolean generateSchematic, Player admin, Runnable whenDone) throws Exception {
        if (generateSchematic && map.getRegenEngine() == RegenEngine.WORLDEDIT && !plugin.isWorldEditInstalled()) {
            throw new IllegalStateException("WorldEdit/FAWE plugin is required to create an instance");
        }
        // In Lite, a map that already has 2 arenas refuses a third, before any location or world
        // work is done.
        if (Duels.getEdition() == Edition.LITE && map.getArenas().size() >= LITE_MAX_ARENAS_PER_MAP) {
            throw new IllegalStateException(Translations.t("plans.limit.arenas", "%limit%", LITE_MAX_ARENAS_PER_MAP)[0]);
        }

        // The location is snapped to block coordinates with yaw and pitch zeroed: x 10.7, y 64.2,
        // z -3.4 becomes 10, 64, -4, because block coordinates round down.
        Location l = location.clone();
        l.setX(l.getBlockX());
        l.setY(l.getBlockY());
        l.setZ(l.getBlockZ());
        l.setYaw(0.0f);
        l.setPitch(0.0f);
        VirtualArena newInstance = new VirtualArena(ArenaLocation.from(l));

        if (generateSchematic && map.getRegenEngine() == RegenEngine.WORLDEDIT) {
            // Waits at most 3 seconds for a stored clipboard; a timeout is thrown to the caller.
            WorldEditClipboard clipboard = plugin.getBlobManager().getClipboardOrNull(map.getBlobKey()).get(3, TimeUnit.SECONDS);

            PhysicalArena physicalArena = Iterables.getFirst(getMapPool(map).getAvailableInstances(), null);
            if (physicalArena == null) {
                throw new IllegalStateException("There are no available instances to copy the arena. Try again later.");
            }

            if (clipboard == null) {
                // When no clipboard is stored yet, one is captured from the first available
                // instance and saved. That needs a free instance, which is checked above even when
                // a clipboard exists.
                clipboard = plugin.getBlobManager().generateClipboardAndSave(map.getBlobKey(), physicalArena.getUniversalRegion(), physicalArena.getInstance().getReference().toLocation());
            }

            // A temporary PhysicalArena is used only to compute the region the new arena will
            // cover.
            Region destinationRegion = new PhysicalArena(map, newInstance).getUniversalRegion();
            WorldEditClipboard beforeSnapshot = destinationRegion == null
                    ? null
                    : PhoenixDuels.getInstance().getWorldEdit().readClipboard(destinationRegion.getWorld(), destinationRegion.getMinimumPosition(), destinationRegion.getMaximumPosition(), l);

            if (admin != null && beforeSnapshot != null) {
                // An undo entry is kept only when an admin is given and the before-state could be
                // read.
                pendingArenaUndos.put(admin.getUniqueId(), new PendingArenaUndo(map, newInstance, l, new SchematicSnapshot(beforeSnapshot)));
            }

            // Draws the outline of the destination region for the admin while the paste runs.
            Task previewTask = admin != null && destinationRegion != null ? ParticleUtil.showBoxOutline(admin, destinationRegion, Particle.VILLAGER_HAPPY, 4) : null;
            AtomicBoolean minVisibleTimeElapsed = new AtomicBoolean(false);
            AtomicBoolean pasteFinished = new AtomicBoolean(false);
            // The outline is hidden only when both flags are set: the paste has finished and it
            // has been shown for at least 40 ticks (about 2 seconds).
            Runnable maybeCancelPreview = () -> {
                if (previewTask != null && minVisibleTimeElapsed.get() && pasteFinished.get()) {
                    previewTask.cancel();
                }
            };
            if (previewTask != null) {
                Duels.getScheduler().runSync(admin, () -> {
                    minVisibleTimeElapsed.set(true);
                    maybeCancelPreview.run();
                }, 40L);
                // A safety limit: the outline is cancelled after 600 ticks (30 seconds) whatever
                // the paste is doing.
                Duels.getScheduler().runSync(admin, previewTask::cancel, 20L * 30);
            }

            Runnable finishPaste = () -> {
                pasteFinished.set(true);
                maybeCancelPreview.run();
                whenDone.run();
            };
            WorldEditClipboard finalClipboard = clipboard;
            // Without FastAsyncWorldEdit the paste runs on the calling thread and finishes before
            // whenDone. With it, the paste runs on the async service.
            if (Bukkit.getServer().getPluginManager().getPlugin("FastAsyncWorldEdit") == null) {
                PhoenixDuels.getInstance().getWorldEdit().pasteClipboard(finalClipboard, l);
                finishPaste.run();
            } else {
                Utilities.getAsyncService().execute(() -> {
                    try {
                        PhoenixDuels.getInstance().getWorldEdit().pasteClipboard(finalClipboard, l);
                        finishPaste.run();
                    } catch (Exception e) {
                        // A failed async paste is logged on the main thread, and finishPaste still
                        // runs, so whenDone always fires.
                        com.norsavo.phoenixduels.lib.common.utils.utility.BukkitUtil.runSync(plugin, () -> {
                            e.printStackTrace();
                            finishPaste.run();
                        });
                    }
                });
            }
        } else if (generateSchematic) {
            // INTERNAL engine: restore the captured block-diff state in the background, mirroring
            // pasteTemplate's INTERNAL branch.
            BlockDiffState state = plugin.getRegenStateManager().getStateOrNull(map.getBlobKey());

            PhysicalArena physicalArena = Iterables.getFirst(getMapPool(map).getAvailableInstances(), null);
            if (physicalArena == null) {
                throw new IllegalStateException("There are no available instances to copy the arena. Try again later.");
            }

            // When no template exists, one is first captured from a free instance; otherwise this
            // step is already complete.
            java.util.concurrent.CompletableFuture<Void> captured = state == null
                    ? plugin.getRegenStateManager().captureAndSave(map.getBlobKey(), physicalArena.getUniversalRegion())
                    : java.util.concurrent.CompletableFuture.completedFuture(null);

            Region destinationRegion = new PhysicalArena(map, newInstance).getUniversalRegion();
            // Without a destination region nothing is pasted, but whenDone still runs and the
            // arena is still added below.
            if (destinationRegion == null) {
                Duels.getLogger().error("Failed to determine the destination region for a new arena instance on map \"" + map.getIdentifier() + "\" - skipping paste");
                whenDone.run();
            } else {
                captured
                        .thenCompose(v -> {
                            // The before-state is captured only when there is an admin to own the
                            // undo. It is stored only after the capture finishes, so an undo
                            // requested earlier finds nothing.
                            if (admin == null) return java.util.concurrent.CompletableFuture.completedFuture(null);
                            return com.norsavo.phoenixduels.internal.blockdiff.BlockDiffCaptureService.captureAsync(destinationRegion)
                                    .thenAccept(before -> pendingArenaUndos.put(admin.getUniqueId(), new PendingArenaUndo(map, newInstance, l, new BlockDiffSnapshot(before))));
                        })
                        .thenRun(() -> {
                            // The template is looked up again here because it may have just been
                            // captured in the step above.
                            BlockDiffState template = plugin.getRegenStateManager().getStateOrNull(map.getBlobKey());
                            Task previewTask2 = admin == null ? null : ParticleUtil.showBoxOutline(admin, destinationRegion, Particle.VILLAGER_HAPPY, 4);
                            com.norsavo.phoenixduels.internal.blockdiff.BlockDiffRestoreTask task = new com.norsavo.phoenixduels.internal.blockdiff.BlockDiffRestoreTask(
                                    destinationRegion, template,
                                    Duels.getConfiguration().getRegenInternalBlocksPerCycle(),
                                    Duels.getConfiguration().getRegenInternalMaxChunksPerCycle());
                            // whenDone runs whether the restore succeeds or fails. Failures are
                            // logged and not passed on to the caller.
                            task.start().whenComplete((v, ex) -> {
                                if (previewTask2 != null) previewTask2.cancel();
                                if (ex != null) {
                                    Duels.getLogger().error("Failed to paste a new arena instance for map \"" + map.getIdentifier() + "\"", ex);
                                }
                                whenDone.run();
                            });
                        })
                        .exceptionally(ex -> {
                            Duels.getLogger().error("Failed to paste a new arena instance for map \"" + map.getIdentifier() + "\"", ex);
                            whenDone.run();
                            return null;
                        });
            }
        } else {
            whenDone.run();
        }

        // The arena is added and the map is saved right away, even while a paste started above is
        // still running in the background.
        map.getArenas().add(newInstance);
        saveMap(map);
    }

    public boolean hasPendingArenaUndo(UUID adminId) {
        PendingArenaUndo pending = pendingArenaUndos.get(adminId);
        if (pending == null) {
            return false;
        }
        // Expired entries are removed when they are looked up; nothing clears them on a timer.
        if (System.currentTimeMillis() - pending.createdAt > UNDO_EXPIRATION_MILLIS) {
            pendingArenaUndos.remove(adminId);
            return false;
        }
        return true;
    }

    public void undoLastArenaCreation(Player admin, Runnable whenDone) throws Exception {
        if (!hasPendingArenaUndo(admin.getUniqueId())) {
            whenDone.run();
            return;
        }

        // Removing the entry allows only one undo per creation. A second call finds nothing and
        // just runs whenDone.
        PendingArenaUndo pending = pendingArenaUndos.remove(admin.getUniqueId());
        PhysicalArena physical = new PhysicalArena(pending.map, pending.instance);
        ArenaMatch currentMatch = Duels.getMatchsManager().getMatchs().get(physical);
        if (currentMatch != null) {
            // Any match on the arena is deleted before the arena leaves the map and pool, so no
            // match keeps running on blocks that are about to be overwritten.
            plugin.getMatchsManager().deleteMatch(currentMatch);
        }
        pending.map.getArenas().remove(pending.instance);
        getMapPool(pending.map).markForRemoval(physical);
        saveMap(pending.map);

        // Restores the blocks that were there before the arena was created. Schematic snapshots
        // paste at the stored location; block-diff snapshots restore into the arena's region.
        pending.beforeSnapshot.restore(physical.getUniversalRegion(), pending.location, whenDone);
    }

    public void beginGridUndoBatch(UUID adminId) {
        // Starting a batch throws away any earlier grid batch for the same admin, so only the
        // latest grid generation can be undone.
        pendingGridUndos.put(adminId, new ArrayList<>());
    }

    public void recordGridArenaSchematicSnapshot(Map map, VirtualArena instance, WorldEditClipboard beforeSnapshot, UUID adminId) {
        recordGridUndoEntry(map, instance, new SchematicSnapshot(beforeSnapshot), adminId);
    }

    public void recordGridArenaBlockDiffSnapshot(Map map, VirtualArena instance, BlockDiffState beforeState, UUID adminId) {
        recordGridUndoEntry(map, instance, new BlockDiffSnapshot(beforeState), adminId);
    }

    /**
     * Entries are dropped without notice when no batch was begun for this admin.
     */
    private void recordGridUndoEntry(Map map, VirtualArena instance, ArenaSnapshot snapshot, UUID adminId) {
        List<GridUndoEntry> batch = pendingGridUndos.get(adminId);
        if (batch != null) {
            batch.add(new GridUndoEntry(map, instance, snapshot));
        }
    }

    public boolean hasPendingGridUndo(UUID adminId) {
        List<GridUndoEntry> pending = pendingGridUndos.get(adminId);
        if (pending == null || pending.isEmpty()) {
            return false;
        }
        // The whole batch expires five minutes after its first entry was recorded, even if later
        // entries are newer.
        if (System.currentTimeMillis() - pending.get(0).createdAt > UNDO_EXPIRATION_MILLIS) {
            pendingGridUndos.remove(adminId);
            return false;
        }
        return true;
    }

    public void undoLastGridGeneration(Player admin, Runnable whenDone) {
        if (!hasPendingGridUndo(admin.getUniqueId())) {
            whenDone.run();
            return;
        }

        List<GridUndoEntry> pending = pendingGridUndos.remove(admin.getUniqueId());
        undoNextGridEntry(admin, pending, 0, whenDone);
    }

    /**
     * Undoes the entries one at a time, each waiting for the previous restore to finish. For 3
     * entries the progress bar shows 0/3, 1/3 and 2/3, and 3/3 at the end.
     */
    private void undoNextGridEntry(Player admin, List<GridUndoEntry> pending, int index, Runnable whenDone) {
        int total = pending.size();

        if (index >= total) {
            com.norsavo.phoenixduels.internal.ProgressBarUtil.sendActionBar(admin, total, total);
            // After the last entry, the map of the first entry is unregistered and its file, blob
            // and regen state are erased. An empty list never reaches this point because
            // hasPendingGridUndo rejects it.
            unregisterMap(pending.get(0).map, true);
            whenDone.run();
            return;
        }

        com.norsavo.phoenixduels.internal.ProgressBarUtil.sendActionBar(admin, index, total);

        GridUndoEntry entry = pending.get(index);
        PhysicalArena physical = new PhysicalArena(entry.map, entry.instance);
        ArenaMatch currentMatch = Duels.getMatchsManager().getMatchs().get(physical);
        if (currentMatch != null) {
            plugin.getMatchsManager().deleteMatch(currentMatch);
        }
        entry.map.getArenas().remove(entry.instance);
        getMapPool(entry.map).markForRemoval(physical);
        saveMap(entry.map);

        Region region = physical.getUniversalRegion();
        Location location = entry.instance.getReference().toLocation();

        // The next entry starts 2 ticks after the restore calls back, on the main thread, which
        // spreads the work over several ticks.
        entry.snapshot.restore(region, location, () ->
                Duels.getScheduler().runSync(() -> undoNextGridEntry(admin, pending, index + 1, whenDone), 2L));
    }

    public void deleteArena(Map map, VirtualArena instance, boolean destroySchematic, Runnable whenDone) throws Exception {
        if (destroySchematic && map.getRegenEngine() == RegenEngine.WORLDEDIT && !plugin.isWorldEditInstalled()) {
            throw new IllegalStateException("WorldEdit/FAWE plugin is required to create an instance");
        }

        // An arena whose world is not loaded is left in the map and the pool untouched; only
        // whenDone runs.
        if (instance.getReference().getWorld() == null) {
            whenDone.run();
            return;
        }

        PhysicalArena physical = new PhysicalArena(map, instance);
        ArenaMatch currentMatch = Duels.getMatchsManager().getMatchs().get(physical);
        if (currentMatch != null) {
            // The match is deleted before the arena is removed, mirroring the undo paths.
            plugin.getMatchsManager().deleteMatch(currentMatch);
        }
        map.getArenas().remove(instance);
        getMapPool(map).markForRemoval(physical);
        saveMap(map);

        // Without destroySchematic the arena is only unregistered, and its blocks stay in the
        // world.
        if (!destroySchematic) {
            whenDone.run();
            return;
        }

        if (map.getRegenEngine() != RegenEngine.WORLDEDIT) {
            Region region = physical.getUniversalRegion();
            if (region == null) {
                whenDone.run();
                return;
            }
            // The internal engine clears the arena by restoring an all-air state over its region
            // in batches.
            BlockDiffState emptyState = BlockDiffState.air(region);
            BlockDiffRestoreTask task = new BlockDiffRestoreTask(
                    region, emptyState,
                    Duels.getConfiguration().getRegenInternalBlocksPerCycle(),
                    Duels.getConfiguration().getRegenInternalMaxChunksPerCycle());
            task.start().whenComplete((v, ex) -> whenDone.run());
            return;
        }

        try {
            Region universalRegion = physical.getUniversalRegion();
            if (universalRegion == null) {
                whenDone.run();
                return;
            }

            // The WorldEdit engine fills the region with air: synchronously without
            // FastAsyncWorldEdit, on the async service with it. Errors are logged on the main
            // thread, and whenDone always runs.
            if (Bukkit.getServer().getPluginManager().getPlugin("FastAsyncWorldEdit") == null) {
                PhoenixDuels.getInstance().getWorldEdit().fillRegion(universalRegion.getWorld(), universalRegion.getMinimumPosition(), universalRegion.getMaximumPosition(), Material.AIR);
                whenDone.run();
            } else {
                Utilities.getAsyncService().execute(() -> {
                    try {
                        PhoenixDuels.getInstance().getWorldEdit().fillRegion(universalRegion.getWorld(), universalRegion.getMinimumPosition(), universalRegion.getMaximumPosition(), Material.AIR);
                        whenDone.run();
                    } catch (Exception e) {
                        BukkitUtil.runSync(plugin, () -> {
                            e.printStackTrace();
                            whenDone.run();
                        });
                    }
                });
            }
        } catch (NoSuchElementException ex) {
            throw new IllegalStateException("There are no available instances to delete the arena. Try again later.");
        }
    }

    /**
     * Everything undoLastArenaCreation needs: the map, the new arena, its snapped location and the
     * blocks that were there before.
     */
    private static class PendingArenaUndo {

        private final Map map;
        private final VirtualArena instance;
        private final Location location;
        private final ArenaSnapshot beforeSnapshot;
        private final long createdAt;

        private PendingArenaUndo(Map map, VirtualArena instance, Location location, ArenaSnapshot beforeSnapshot) {
            this.map = map;
            this.instance = instance;
            this.location = location;
            this.beforeSnapshot = beforeSnapshot;
            this.createdAt = System.currentTimeMillis();
        }
    }

    /**
     * Puts a region back to an earlier saved state and then calls whenDone. Each implementation
     * uses only one of region or location.
     */
    private interface ArenaSnapshot {
        void restore(Region region, Location location, Runnable whenDone);
    }

    /**
     * A before-state held as a WorldEdit clipboard, pasted back at the location; the region
     * argument is not used.
     */
    private static class SchematicSnapshot implements ArenaSnapshot {

        private final WorldEditClipboard clipboard;

        private SchematicSnapshot(WorldEditClipboard clipboard) {
            this.clipboard = clipboard;
        }

        @Override
        public void restore(Region region, Location location, Runnable whenDone) {
            // Paste errors are logged and never thrown, so the undo chain still reaches whenDone.
            if (Bukkit.getServer().getPluginManager().getPlugin("FastAsyncWorldEdit") == null) {
                try {
                    PhoenixDuels.getInstance().getWorldEdit().pasteClipboard(clipboard, location);
                } catch (Exception e) {
                    Duels.getLogger().error("Failed to restore grid undo snapshot", e);
                }
                whenDone.run();
            } else {
                Utilities.getAsyncService().execute(() -> {
                    try {
                        PhoenixDuels.getInstance().getWorldEdit().pasteClipboard(clipboard, location);
                    } catch (Exception e) {
                        Duels.getLogger().error("Failed to restore grid undo snapshot", e);
                    }
                    // After an async paste, whenDone goes back to the main thread, which keeps
                    // undoNextGridEntry on the main thread.
                    Duels.getScheduler().runSync(whenDone);
                });
            }
        }
    }

    /**
     * A before-state held as a block-diff state, restored into the region; the location argument
     * is not used.
     */
    private static class BlockDiffSnapshot implements ArenaSnapshot {

        private final BlockDiffState state;

        private BlockDiffSnapshot(BlockDiffState state) {
            this.state = state;
        }

        @Override
        public void restore(Region region, Location location, Runnable whenDone) {
            BlockDiffRestoreTask task = new BlockDiffRestoreTask(
                    region, state,
                    Duels.getConfiguration().getRegenInternalBlocksPerCycle(),
                    Duels.getConfiguration().getRegenInternalMaxChunksPerCycle());
            // whenDone runs even when the restore fails, so a grid undo carries on to the next
            // entry.
            task.start().whenComplete((v, ex) -> whenDone.run());
        }
    }

    private static class GridUndoEntry {

        private final Map map;
        private final VirtualArena instance;
        private final ArenaSnapshot snapshot;
        /**
         * Only the first entry's time decides when a batch expires.
         */
        private final long createdAt;

        private GridUndoEntry(Map map, VirtualArena instance, ArenaSnapshot snapshot) {
            this.map = map;
            this.instance = instance;
            this.snapshot = snapshot;
            this.createdAt = System.currentTimeMillis();
        }
    }

    /**
     * The future may complete with null when no clipboard has been stored under the map's blob
     * key.
     */
    public CompletableFuture<WorldEditClipboard> getArenaBlob(Map map) {
        return plugin.getBlobManager().getClipboardOrNull(map.getBlobKey());
    }
}
