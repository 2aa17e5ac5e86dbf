package com.norsavo.phoenixduels.internal.blockdiff;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * Store for INTERNAL-engine {@link BlockDiffState}s, caching parsed states in memory and reading
 * them from disk through {@link BlockDiffIO}.
 *
 * <h3>Thread-safety</h3>
 * The cache is a {@link ConcurrentHashMap}. The disk walk in {@link #load()} runs on the supplied
 * executor and publishes parsed results into the cache.
 *
 * <h3>Ready gating</h3>
 * {@link #load()} registers one pending future per discovered file; {@link #whenReady(String)}
 * returns it (or an already-completed future when nothing is pending). Lazy reads
 * ({@link #getStateOrNull}), {@link #put} and {@link #remove} resolve that same future.
 */
public final class BlockDiffStateStore {

    private final Supplier<File> folder;
    private final String extension;
    private final Executor executor;
    private final BiConsumer<String, Exception> errorLogger;

    /** Parsed states by key. */
    private final Map<String, BlockDiffState> cache = new ConcurrentHashMap<>();

    /** Readiness futures registered by {@link #load()}, keyed by file name (spaces replaced by underscores). */
    private final Map<String, CompletableFuture<Void>> pending = new ConcurrentHashMap<>();

    /** Bumped on {@link #load()}/{@link #unload()}; a worker aborts when its captured value is stale. */
    private final AtomicInteger generation = new AtomicInteger();

    public BlockDiffStateStore(Supplier<File> folder, String extension, Executor executor,
                               BiConsumer<String, Exception> errorLogger) {
        this.folder = folder;
        this.extension = extension;
        this.executor = executor;
        this.errorLogger = errorLogger;
    }

    /**
     * Walks the configured folder on the executor and publishes every parsed state into the cache.
     * A later load or unload supersedes an in-flight walk. If the executor rejects the work, the
     * files are read on the calling thread.
     */
    public void load() {
        // Incremented before anything else so any walk from an earlier load sees a stale value and
        // stops.
        int loadGeneration = generation.incrementAndGet();
        File[] files = folder.get().listFiles();
        // listFiles returns null when the folder is missing or is not a directory. Nothing is
        // registered in that case, so every key counts as ready.
        if (files == null) return;

        // Register every discovered file as pending before the async walk starts.
        Map<String, File> toRead = new LinkedHashMap<>();
        for (File file : files) {
            String key = keyOf(file);
            if (key == null) continue;
            // Registered before the executor runs, so a whenReady call made right after load()
            // already finds this future.
            pending.putIfAbsent(key, new CompletableFuture<>());
            toRead.put(key, file);
        }
        if (toRead.isEmpty()) return;
        try {
            executor.execute(() -> readAll(loadGeneration, toRead));
        } catch (RuntimeException ex) {
            errorLogger.accept("Failed to start loading INTERNAL states", ex);
            // Falls back to reading on the calling thread, which blocks it for the whole walk.
            readAll(loadGeneration, toRead);
        }
    }

    private void readAll(int loadGeneration, Map<String, File> files) {
        for (Map.Entry<String, File> entry : files.entrySet()) {
            // A superseding load/unload aborts this walk.
            if (generation.get() != loadGeneration) return;
            String fileKey = entry.getKey();
            File file = entry.getValue();
            // Skips files that put, getStateOrNull or remove have already resolved.
            if (!pending.containsKey(fileKey)) continue; // resolved meanwhile (put/getStateOrNull)
            BlockDiffState diff = null;
            try {
                diff = BlockDiffIO.read(file);
            } catch (Exception ex) {
                errorLogger.accept("Failed to load INTERNAL state \"" + fileKey + "\"", ex);
            }
            CompletableFuture<Void> waiting = pending.get(fileKey);
            // The generation is rechecked after the slow read so an unload during it cannot
            // repopulate the cleared cache. A failed read still resolves the waiter, leaving
            // nothing cached.
            if (waiting != null && generation.get() == loadGeneration) {
                if (diff != null) cache.putIfAbsent(fileKey, diff); // never clobber a put()
                // only resolve the future this load registered
                if (pending.remove(fileKey, waiting)) waiting.complete(null);
            }
        }
    }

    /**
     * Clears the cache, aborts any in-flight {@link #readAll(int, Map)} walk and releases every
     * still-pending waiter.
     */
    public void unload() {
        // Bumped before the cache is cleared so an in-flight walk cannot put states back
        // afterwards.
        generation.incrementAndGet();
        cache.clear();
        for (String fileKey : new ArrayList<>(pending.keySet())) {
            resolvePending(fileKey);
        }
    }

    /** {@code true} when the cache holds the key or no load is pending for its file. */
    public boolean isReady(String key) {
        // The cache uses the raw key but pending uses the file name. For example, "my arena" is
        // cached as "my arena" and gated by "my_arena", so keys differing only by spaces and
        // underscores share one file.
        return cache.containsKey(key) || !pending.containsKey(fileName(key));
    }

    /** A future completed once {@code key}'s pending load (if any) has resolved; already-completed when ready/absent. */
    public CompletableFuture<Void> whenReady(String key) {
        if (isReady(key)) return CompletableFuture.completedFuture(null);
        // The waiter may be resolved between the isReady check and this lookup, so null also means
        // ready.
        CompletableFuture<Void> waiter = pending.get(fileName(key));
        return waiter == null ? CompletableFuture.completedFuture(null) : waiter;
    }

    /** Caches a state and resolves its pending load, if any. */
    public void put(String key, BlockDiffState state) {
        cache.put(key, state);
        resolvePending(fileName(key));
    }

    /** Returns the cached state, lazily loading it from disk when missing, or {@code null} when absent or unreadable. */
    public BlockDiffState getStateOrNull(String key) {
        BlockDiffState cached = cache.get(key);
        if (cached != null) return cached;
        File file = file(key);
        // A missing file returns null and leaves any pending future untouched.
        if (!file.exists()) return null;

        try {
            BlockDiffState loaded = BlockDiffIO.read(file);
            cache.put(key, loaded);
            // Release waiters on this file's pending load now that the state is cached.
            resolvePending(fileName(key));
            return loaded;
        } catch (Exception ex) {
            // After a failed read the pending future, if any, stays unresolved here.
            errorLogger.accept("Failed to load INTERNAL state \"" + key + "\"", ex);
            return null;
        }
    }

    /** Removes a state from the cache. Returns {@code true} when a cached state was removed. */
    public boolean remove(String key) {
        // Only the in-memory entry is dropped. The file on disk is not deleted.
        boolean removed = cache.remove(key) != null;
        // Release waiters on this file's pending load.
        resolvePending(fileName(key));
        return removed;
    }

    public File file(String key) {
        // For example, key "my arena" with extension "state" maps to "my_arena.state".
        return new File(folder.get(), fileName(key) + "." + extension);
    }

    /** Resolves {@code fileKey}'s pending future, if any (removal makes it single-shot). */
    private void resolvePending(String fileKey) {
        CompletableFuture<Void> waiting = pending.remove(fileKey);
        if (waiting != null) waiting.complete(null);
    }

    /** The key for a state file (strips the extension), or {@code null} for a foreign entry. */
    private String keyOf(File file) {
        if (!file.isFile()) return null;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot <= 0 rejects names with no dot and names that start with one. The extension compares
        // case-insensitively.
        if (dot <= 0 || !name.substring(dot + 1).equalsIgnoreCase(extension)) return null;
        // Everything before the last dot becomes the key, so "a.b.state" yields "a.b".
        return name.substring(0, dot);
    }

    /** Replaces spaces with underscores to form the file name. */
    private static String fileName(String key) {
        return key.replace(" ", "_");
    }
}
