/*
 * Keeps a registry from blob id to a lazily loaded WorldEdit clipboard, backed by schematic files
 * in the "blobs" folder of the plugin data folder. load and reload scan that folder and register
 * one entry per schematic, keyed by file name without extension; getClipboardOrNull registers a
 * file on its first request, and generateClipboardAndSave captures a region, writes it and
 * registers it. Ids map to file names by replacing spaces with underscores. The
 * memory-for-performance setting decides whether loaded clipboards are preloaded and kept or
 * disposed after each request.
 */
package com.norsavo.phoenixduels.managers;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.objects.AsyncLazyObject;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.common.utils.utility.FileUtil;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;
import com.norsavo.phoenixduels.sdk.hooks.worldedit.WorldEditClipboard;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.bukkit.Location;

public class BlobManager {

    @Getter private final PhoenixDuels plugin;

    /**
     * Keys are either a raw id (from requests and saves) or an underscored file name (from the
     * folder scan), so an id containing spaces can sit under two keys.
     */
    @Getter
    private Map<String, AsyncLazyObject<WorldEditClipboard>> objects = new ConcurrentHashMap<>();

    public BlobManager(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() {
        if (!plugin.isWorldEditInstalled()) return; // WorldEdit is not available, we can't load blobs then.

        loadSchematicsFromFolder();
    }


    private void loadSchematicsFromFolder() {
        if (!plugin.isWorldEditInstalled()) return; // WorldEdit is not available, we can't load blobs then.

        File folder = new File(plugin.getDataFolder(), "blobs");
        // A missing folder means there are no blobs, so nothing is registered.
        if (!folder.exists()) return;

        for (File file : folder.listFiles()) {
            // Only regular files whose extension is "schem" in any letter case are registered;
            // subfolders such as "deleted" are skipped.
            if (!file.isFile() || !FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase("schem")) {
                continue;
            }

            String fileName = FileUtil.getNameWithoutExtension(file.getName());
            objects.put(fileName, createLazyObject(file));
        }

        // Forces every entry's load up front; an exception from one entry is logged and the loop
        // goes on with the rest.
        if (plugin.getConfiguration().isUseMemoryForPerformance()) {
            for (AsyncLazyObject<WorldEditClipboard> lazy : objects.values()) {
                try {
                    lazy.get();
                } catch (Exception e) {
                    Duels.getLogger().error("An error occurred while executing", e);
                }
            }
        }
    }

    /**
     * Clears only the registry; files on disk stay.
     */
    public void unload() {
        objects.clear();
    }

    /**
     * Entries that were registered under raw ids are dropped and come back under their file names
     * after the rescan.
     */
    public void reload() throws Exception {
        unload();
        loadSchematicsFromFolder();
    }

    public void deleteBlob(String id, boolean removeFile) {
        // Both the raw id and its underscored form are removed, because a scanned "my_arena" and a
        // requested "my arena" name the same file; a hit on either key counts.
        AsyncLazyObject<WorldEditClipboard> lazy = objects.remove(id);
        AsyncLazyObject<WorldEditClipboard> fileKeyed = objects.remove(id.replace(" ", "_"));
        if (lazy == null) lazy = fileKeyed;
        if (lazy == null) return; // no such blob existed

        File folder = new File(plugin.getDataFolder(), "blobs");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Matches the file whatever the case of its extension, so "arena.SCHEM" is found too.
        File oldFile = findBlobFile(folder, id.replace(" ", "_"));
        // With removeFile false the file is moved into the "deleted" subfolder with a lowercase
        // ".schem" extension, where the scan no longer sees it.
        if (removeFile) {
            oldFile.delete();
        } else {
            File newFile = new File(folder, "deleted/" + id.replace(" ", "_") + ".schem");
            newFile.getParentFile().mkdirs();
            oldFile.renameTo(newFile);
        }

        objects.remove(id);
    }

    /**
     * The entry stays registered; an unknown id does nothing.
     */
    public void releaseFromMemory(String id) {
        AsyncLazyObject<WorldEditClipboard> cached = objects.get(id);
        if (cached != null) cached.dispose();
    }

    public boolean hasBlob(String id) {
        // On disk only the exact lowercase ".schem" spelling of the underscored id is checked.
        return objects.containsKey(id) || new File(new File(plugin.getDataFolder(), "blobs"), id.replace(" ", "_") + ".schem").exists();
    }

    public CompletableFuture<WorldEditClipboard> getClipboardOrNull(String id) {
        // Fails through Validate when WorldEdit is absent, instead of returning a null-completed
        // future.
        Validate.isTrue(plugin.isWorldEditInstalled(), "WorldEdit not installed or available");

        AsyncLazyObject<WorldEditClipboard> cached = objects.get(id);
        // On a miss the file is looked up by the underscored id but registered under the raw id; a
        // missing file gives a future completed with null.
        if (cached == null) {
            File folder = new File(plugin.getDataFolder(), "blobs");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File file = new File(folder, id.replace(" ", "_") + ".schem");
            if (!file.exists()) {
                return CompletableFuture.completedFuture(null);
            }

            cached = createLazyObject(file);
            objects.put(id, cached);
        }

        try {
            CompletableFuture<WorldEditClipboard> clipboard = cached.get();

            // With the memory setting off, the entry is disposed as soon as its future is taken;
            // the caller still gets that future.
            if (!plugin.getConfiguration().isUseMemoryForPerformance()) {
                cached.dispose();
            }

            return clipboard;
        } catch (Exception e) {
            plugin.getLogger().error("Error preparing clipboard", e);
        }

        return CompletableFuture.completedFuture(null); // failed to prepare clipboard, returning null
    }

    public WorldEditClipboard generateClipboardAndSave(String id, Region region, Location origin) throws Exception {
        Validate.isTrue(plugin.isWorldEditInstalled(), "WorldEdit not installed or available");

        File folder = new File(plugin.getDataFolder(), "blobs");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File file = new File(folder, id.replace(" ", "_") + ".schem");
        if (!file.getParentFile().exists()) file.mkdirs();

        // The region between its minimum and maximum corners is read relative to origin, written
        // to the file, and the same in-memory clipboard is returned.
        WorldEditClipboard clipboard =  PhoenixDuels.getInstance().getWorldEdit().readClipboard(region.getWorld(), region.getMinimumPosition(), region.getMaximumPosition(), origin);
        PhoenixDuels.getInstance().getWorldEdit().writeClipboard(file, clipboard);

        AsyncLazyObject<WorldEditClipboard> lazy = createLazyObject(file);

        // With the memory setting on, the fresh clipboard is installed in the entry so it is not
        // read back from the file.
        if (plugin.getConfiguration().isUseMemoryForPerformance()) {
            lazy.setInstance(clipboard);
        }

        // Registered under the raw id, replacing any earlier entry for it.
        objects.put(id, lazy);
        return clipboard;
    }

    /**
     * The blob's file, whatever the letter case of its "schem" extension.
     */
    private File findBlobFile(File folder, String name) {
        // listFiles gives null when the folder cannot be listed; the exact-name fallback below is
        // then used.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && FileUtil.getNameWithoutExtension(file.getName()).equals(name)
                    && FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase("schem")) {
                    return file;
                }
            }
        }
        // Fallback path, which may not exist.
        return new File(folder, name + ".schem");
    }

    private AsyncLazyObject<WorldEditClipboard> createLazyObject(File file) {
        return new AsyncLazyObject<WorldEditClipboard>() {
            @Override
            public CompletableFuture<WorldEditClipboard> initialize() throws Exception {
                // The read is wrapped once so the async and synchronous branches share it.
                Callable<WorldEditClipboard> readClipboard = () -> PhoenixDuels.getInstance().getWorldEdit().readClipboard(file);

                // When WorldEdit allows it, the read runs on the shared async service and a
                // checked failure is wrapped so the future completes exceptionally.
                if (PhoenixDuels.getInstance().getWorldEdit().isAsyncAllowed()) {
                    return CompletableFuture.supplyAsync(() -> {
                        try {
                            return readClipboard.call();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }, Utilities.getAsyncService());
                }

                // Otherwise the read runs on the calling thread and its exception leaves
                // initialize directly.
                return CompletableFuture.completedFuture(readClipboard.call());
            }
        };
    }
}
