/*
 * Holds block-diff captures of world regions under string keys, one .bdst file per key in the
 * schematics data folder. Loading, readiness and reads go straight to a BlockDiffStateStore built
 * with the folder, the async executor and an error logger; capture and deletion are added on top.
 * A capture is put into memory before its file write starts, so getStateOrNull sees it while the
 * write is still running.
 */
package com.norsavo.phoenixduels.managers;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.blockdiff.BlockDiffCaptureService;
import com.norsavo.phoenixduels.internal.blockdiff.BlockDiffIO;
import com.norsavo.phoenixduels.internal.blockdiff.BlockDiffState;
import com.norsavo.phoenixduels.internal.blockdiff.BlockDiffStateStore;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import lombok.Getter;

/**
 * Facade over {@link BlockDiffStateStore} that adds INTERNAL-specific capture and
 * deletion.
 */
public class RegenStateManager {

    private static final String FOLDER = "schematics";
    private static final String EXTENSION = "bdst";

    @Getter
    private final PhoenixDuels plugin;
    private final BlockDiffStateStore store;

    public RegenStateManager(PhoenixDuels plugin) {
        this.plugin = plugin;
        // The folder is given as a supplier, so the store resolves it from the data folder
        // whenever it needs it.
        this.store = new BlockDiffStateStore(
                () -> new File(plugin.getDataFolder(), FOLDER),
                EXTENSION,
                task -> Utilities.getAsyncService().execute(task),
                (message, ex) -> Duels.getLogger().error(message, ex)
        );
    }

    public void load() {
        store.load();
    }

    public void unload() {
        store.unload();
    }

    public void reload() {
        unload();
        load();
    }

    public boolean isReady(String key) {
        return store.isReady(key);
    }

    public CompletableFuture<Void> whenReady(String key) {
        return store.whenReady(key);
    }

    /**
     * Scans the given world region and stores the capture under the provided key.
     * The file is written asynchronously.
     */
    public CompletableFuture<Void> captureAndSave(String key, Region region) throws Exception {
        // The returned future completes once the state is in memory; it does not wait for the file
        // write, and a write failure is only logged.
        return BlockDiffCaptureService.captureAsync(region).thenAccept(state -> {
            store.put(key, state);
            File file = store.file(key);
            Utilities.getAsyncService().execute(() -> {
                try {
                    BlockDiffIO.write(file, state);
                } catch (Exception ex) {
                    Duels.getLogger().error("Failed to save INTERNAL state \"" + key + "\"", ex);
                }
            });
        });
    }

    public BlockDiffState getStateOrNull(String key) {
        return store.getStateOrNull(key);
    }

    public boolean hasState(String key) {
        // This checks the file on disk, not the in-memory entry, so it can report false just after
        // a capture whose write is still pending.
        return store.file(key).exists();
    }

    /**
     * Removes the in-memory entry and either deletes the file or moves it to the
     * {@code deleted/} subfolder depending on {@code removeFile}.
     */
    public void deleteState(String key, boolean removeFile) {
        boolean removed = store.remove(key);
        File oldFile = store.file(key);
        File folder = oldFile.getParentFile();

        // The method returns early only when the key was neither in memory nor on disk.
        if (!removed && !oldFile.exists()) return;

        if (!folder.exists()) folder.mkdirs();
        if (removeFile) {
            oldFile.delete();
        } else {
            // Spaces are replaced only in the new name, e.g. key "arena 1" is moved to
            // deleted/arena_1.bdst inside the file's own folder.
            File newFile = new File(folder, "deleted/" + key.replace(" ", "_") + "." + EXTENSION);
            newFile.getParentFile().mkdirs();
            oldFile.renameTo(newFile);
        }
    }
}
