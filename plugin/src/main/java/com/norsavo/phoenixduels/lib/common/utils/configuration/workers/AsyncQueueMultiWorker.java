package com.norsavo.phoenixduels.lib.common.utils.configuration.workers;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Writes the files of many workers on one background thread, in the order they were queued. A
 * worker already waiting in the queue is written once. While the queue is not open (before
 * open, after close) a save is written at once on the calling thread.
 */
public class AsyncQueueMultiWorker {

    private final ServerPlugin plugin;
    private final Set<ConfigurationWorker> pending = ConcurrentHashMap.newKeySet();
    private ExecutorService executor;

    public AsyncQueueMultiWorker(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Starts the background thread; does nothing when it is running.
     */
    public synchronized void open() {
        if (executor != null) return;
        executor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, plugin.getName() + " files writer");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Writes out every queued save, then stops the thread.
     */
    public void close() {
        ExecutorService closing;
        synchronized (this) {
            closing = executor;
            executor = null;
        }
        if (closing == null) return;
        closing.shutdown();
        try {
            if (!closing.awaitTermination(1, TimeUnit.MINUTES))
                plugin.getLogger().warn("Timed out while writing the queued files.");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void queueSave(ConfigurationWorker worker) {
        synchronized (this) {
            if (executor != null) {
                if (pending.add(worker)) executor.execute(() -> {
                    pending.remove(worker);
                    save(worker);
                });
                return;
            }
        }
        save(worker);
    }

    private void save(ConfigurationWorker worker) {
        try {
            worker.save();
        } catch (Exception e) {
            plugin.getLogger().error("Could not save " + worker.getTargetFileName(), e);
        }
    }
}
