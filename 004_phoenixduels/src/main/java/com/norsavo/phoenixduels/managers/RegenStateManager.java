/*
 * Keeps captured block-difference states for regions in a concurrent in-memory map, keyed by name
 * and backed by one .bdst file per key in the plugin's schematics folder. load fills the map from
 * the matching files. captureAndSave captures a region, caches the state at once and writes the
 * file on the async service. getStateOrNull reads the file on a cache miss. deleteState drops the
 * entry and either deletes the file or moves it into a deleted subfolder.
 */
package com.norsavo.phoenixduels.managers;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.common.utils.utility.FileUtil;
import com.norsavo.phoenixduels.managers.maps.schematic.blockdiff.BlockDiffCaptureService;
import com.norsavo.phoenixduels.managers.maps.schematic.blockdiff.BlockDiffIO;
import com.norsavo.phoenixduels.managers.maps.schematic.blockdiff.BlockDiffState;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

public class RegenStateManager {

    private static final String FOLDER = "schematics";
    private static final String EXTENSION = "bdst";

    @Getter private final PhoenixDuels plugin;
    /**
     * Keys read by load are file names without the extension, so a file My_Arena.bdst gives the
     * key My_Arena, because spaces in keys become underscores when files are named.
     */
    @Getter private final Map<String, BlockDiffState> cache = new ConcurrentHashMap<>();

    public RegenStateManager(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() {
        final File folder = folder();
        // A missing folder leaves the cache as it is, and listFiles returns null when the path is
        // not a readable directory.
        if (!folder.exists()) return;

        File[] files = folder.listFiles();
        if (files == null) return;

        for (File file : files) {
            if (!file.isFile())
                continue;

            if (!FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase(EXTENSION))
                continue;

            String key = FileUtil.getNameWithoutExtension(file.getName());

            // An unreadable file is logged and skipped, so the other files still load.
            try {
                cache.put(key, BlockDiffIO.read(file));
            } catch (Exception ex) {
                Duels.getLogger().error("Failed to load INTERNAL state \"" + key + "\"", ex);
            }
        }
    }

    public void unload() {
        cache.clear();
    }

    public void reload() {
        // Clearing first drops entries whose files were removed since the last load.
        unload();
        load();
    }

    /**
     * Capture + store + persist
     */
    public void captureAndSave(String key, Region region) throws Exception {
        // Capture runs on the calling thread and its exceptions reach the caller; only the disk
        // write is deferred.
        BlockDiffState state = BlockDiffCaptureService.capture(region);

        // The state is cached before the write starts, so getStateOrNull returns it at once while
        // the file is still being written; a failed write is only logged.
        cache.put(key, state);

        File file = new File(folder(), key.replace(" ", "_") + "." + EXTENSION);

        Utilities.getAsyncService().execute(() -> {
            try {
               BlockDiffIO.write(file, state);
            } catch (Exception ex) {
               Duels.getLogger().error("Failed to save INTERNAL state \"" + key + "\"", ex);
            }
        });
    }

    public BlockDiffState getStateOrNull(String key) {
        BlockDiffState cached = cache.get(key);
        if (cached != null) return cached;

        File file = new File(folder(), key.replace(" ", "_") + "." + EXTENSION);
        if (!file.exists()) return null;

        try {
            BlockDiffState loaded = BlockDiffIO.read(file);
            cache.put(key, loaded);
            return loaded;
        } catch (Exception ex) {
            Duels.getLogger().error("Failed to load INTERNAL state \"" + key + "\"", ex);
            return null;
        }
    }

    public void deleteState(String key, boolean removeFile) {
        BlockDiffState removed = cache.remove(key);

        final File folder = folder();
        final File oldFile = new File(folder, key.replace(" ", "_") + "." + EXTENSION);

        // With nothing cached and no file there is nothing to delete or archive.
        if (removed == null && !oldFile.exists()) return;
        if (!folder.exists()) folder.mkdirs();

        if (removeFile) {
            oldFile.delete();
        } else {
            // Archived files go to schematics/deleted, which load skips because it only reads
            // plain files in the top folder.
            File newFile = new File(folder, "deleted/" + key.replace(" ", "_") + "." + EXTENSION);
            newFile.getParentFile().mkdirs();
            oldFile.renameTo(newFile);
        }

    }

    private File folder() {
        return new File(plugin.getDataFolder(), FOLDER);
    }
}
