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

/**
 * Manages schematic "blob" clipboards used by arenas.
 * <p>Handles lazy loading from disk, in-memory caching and persistence of generated clipboards.</p>
 */
@Getter
public class BlobManager {
    private final PhoenixDuels plugin;

    /**
     * Concurrent map, because lazy clipboard loads may complete on the async service.
     */
    private Map<String,AsyncLazyObject<WorldEditClipboard>> objects = new ConcurrentHashMap<>();

    /**
     * Creates the blob manager bound to the plugin instance.
     *
     * @param plugin owning plugin instance used for scheduler and WorldEdit access
     */
    public BlobManager(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads all schematic clipboards from the blobs folder if WorldEdit is available.
     */
    public void load(){
        if (!plugin.isWorldEditInstalled()) {
            return;
        }
        loadSchematicsFromFolder();
    }

    /**
     * Scans the blobs directory and creates lazy clipboard loaders for each schematic file.
     */
    private void loadSchematicsFromFolder(){
        if (!plugin.isWorldEditInstalled()) {
            return;
        }
        File folder = new File(plugin.getDataFolder(), "blobs");
        if (!folder.exists()){
            return;
        }

        // Only regular files with a "schem" extension in any letter case are taken. The key is the
        // name without its extension: "Arena.SCHEM" is stored under "Arena".
        for (File file : folder.listFiles()){
            if (!file.isFile() || !FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase("schem")){
                continue;
            }
            String fileName = FileUtil.getNameWithoutExtension(file.getName());
            objects.put(fileName, createLazyObject(file));
        }

        // In memory mode every clipboard is loaded up front. A failing file is logged, and the
        // remaining files still load.
        if (plugin.getConfiguration().isUseMemoryForPerformance()){
            for (AsyncLazyObject<WorldEditClipboard> lazy : objects.values()){
                try{
                    lazy.get();
                }catch (Exception e){
                    Duels.getLogger().error("An error occurred while executing", e);
                }
            }
        }
    }

    /**
     * Clears all cached clipboards held in memory.
     */
    public void unload(){
        // Only the in-memory cache is cleared; files on disk stay.
        objects.clear();
    }

    /**
     * Reloads the schematic cache by clearing memory cache and reloading from disk.
     *
     * @throws Exception if reading files fails
     */
    public void reload() throws Exception{
        unload();
        loadSchematicsFromFolder();
    }

    /**
     * Deletes a cached blob and optionally removes its backing file.
     *
     * @param id blob identifier (sanitized automatically)
     * @param removeFile true to delete the file permanently, false to move to deleted folder
     */
    public void deleteBlob(String id, boolean removeFile){
        // Only a blob that is currently cached has its file deleted or moved.
        AsyncLazyObject<WorldEditClipboard> clipboard =  objects.remove(id);
        AsyncLazyObject<WorldEditClipboard> fileKeyed = objects.remove(id.replace(" ", "_"));
        if (clipboard == null){
            clipboard = fileKeyed;
        }
        if (clipboard != null){
            File folder = new File(plugin.getDataFolder(), "blobs");

            if (!folder.exists()){
                folder.mkdirs();
            }

            // On disk, spaces in an id become underscores: "my arena" is stored as
            // "my_arena.schem".
            File old = findBlobFile(folder, id.replace(" ", "_"));

            if (removeFile){
                old.delete();
            }else{
                File newFile = new File(folder, "deleted/" + id.replace(" ", "_")+".schem");
                newFile.getParentFile().mkdirs();
                old.renameTo(newFile);
            }

            objects.remove(id);
        }
    }

    /**
     * Checks whether a blob exists either in memory or on disk.
     *
     * @param id blob identifier
     * @return true if the blob is known to the manager
     */
    public boolean hasBlob(String id){
        // The map is checked with the raw id, and the disk with the underscored file name.
        return objects.containsKey(id) || new File(new File(plugin.getDataFolder(), "blobs"), id.replace(" ", "_")+".schem").exists();
    }

    /**
     * Loads a clipboard from disk or cache and returns it asynchronously.
     *
     * @param id blob identifier
     * @return future resolving to the clipboard or {@code null} if missing
     */
    public CompletableFuture<WorldEditClipboard> getClipboardOrNull(String id){
        // Throws when WorldEdit is absent, instead of resolving to null.
        Validate.isTrue(plugin.isWorldEditInstalled(), "WorldEdit not installed or available");
        AsyncLazyObject<WorldEditClipboard> cached = objects.get(id);
        if (cached == null){
            File folder = new File(plugin.getDataFolder(), "blobs");

            if (!folder.exists()){
                folder.mkdirs();
            }

            File file = new File(folder, id.replace(" ", "_")+".schem");
            if (!file.exists()){
                // A missing file resolves to null rather than failing.
                return CompletableFuture.completedFuture(null);
            }

            // A blob first requested here is registered under its raw id for later lookups.
            cached = createLazyObject(file);
            objects.put(id, cached);
        }

        try {
            // The future is obtained before any dispose call. With memory mode off, the holder is
            // disposed right after each request.
            CompletableFuture<WorldEditClipboard> completableFuture = cached.get();
            if (!plugin.getConfiguration().isUseMemoryForPerformance()){
                cached.dispose();
            }
            return completableFuture;
        }catch (Exception e) {
            plugin.getLogger().error("Error preparing clipboard", e);
        }

        // Errors are logged and resolve to null, the same result as a missing blob.
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Generates a new clipboard from the specified region, persists it to disk and caches the result.
     *
     * @param id blob identifier
     * @param region region to copy
     * @param origin clipboard origin
     * @return generated WorldEdit clipboard
     * @throws Exception if saving fails
     */
    public WorldEditClipboard generateClipboardAndSave(String id, Region region, Location origin) throws Exception {
        Validate.isTrue(plugin.isWorldEditInstalled(), "WorldEdit not installed or available");
        File folder = new File(plugin.getDataFolder(), "blobs");

        if (!folder.exists()){
            folder.mkdirs();
        }

        File file = new File(folder, id.replace(" ", "_")+".schem");

        if (!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }

        // The returned clipboard is the one read from the world, not re-read from the written
        // file.
        WorldEditClipboard worldEditClipboard = PhoenixDuels.getInstance().getWorldEdit().readClipboard(region.getWorld(), region.getMinimumPosition(), region.getMaximumPosition(), origin);
        PhoenixDuels.getInstance().getWorldEdit().writeClipboard(file, worldEditClipboard);

        AsyncLazyObject<WorldEditClipboard> lazy = createLazyObject(file);
        // In memory mode the fresh clipboard is set as the instance, so the file is not read back.
        // Otherwise the holder reads the file on its first get().
        if (plugin.getConfiguration().isUseMemoryForPerformance()){
            lazy.setInstance(worldEditClipboard);
        }
        objects.put(id, lazy);
        return worldEditClipboard;
    }

    /**
     * Creates a lazy holder that loads the clipboard from the given file asynchronously when needed.
     *
     * @param file schematic file to read
     * @return lazy clipboard holder
     */
    private AsyncLazyObject<WorldEditClipboard> createLazyObject(File file) {
        return new AsyncLazyObject<WorldEditClipboard>() {
            @Override
            public CompletableFuture<WorldEditClipboard> initialize() throws Exception {
                Callable<WorldEditClipboard> worldEditClipboardCallable = () -> {
                    return PhoenixDuels.getInstance().getWorldEdit().readClipboard(file);
                };
                // With async allowed, the read runs on the async service, and checked exceptions
                // are wrapped so the future completes exceptionally.
                if (PhoenixDuels.getInstance().getWorldEdit().isAsyncAllowed()){
                    return CompletableFuture.supplyAsync(() -> {
                        try {
                            return worldEditClipboardCallable.call();
                        }catch (Exception e){
                            throw new RuntimeException(e);
                        }
                    }, Utilities.getAsyncService());
                }
                // Without async, the file is read on the calling thread, and any exception
                // propagates from initialize().
                return CompletableFuture.completedFuture(worldEditClipboardCallable.call());
            }
        };
    }

    /**
     * Finds the schematic file for the given name, accepting a "schem" extension in any letter case.
     */
    private File findBlobFile(File folder, String name) {
        File[] files = folder.listFiles();
        if (files != null){
            for (File file : files){
                if (file.isFile() && FileUtil.getNameWithoutExtension(file.getName()).equals(name)
                        && FileUtil.getExtensionWithoutName(file.getName()).equalsIgnoreCase("schem")){
                    return file;
                }
            }
        }
        return new File(folder, name + ".schem");
    }

}
