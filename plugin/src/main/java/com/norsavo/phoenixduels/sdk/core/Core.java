package com.norsavo.phoenixduels.sdk.core;

import com.norsavo.phoenixduels.sdk.api.plugin.Plugin;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import lombok.Getter;

/**
 * Holds the running plugin and one background scheduler for work off the server's threads. The
 * scheduler is made on first use, so it is there before the plugin initializes.
 */
public final class Core {
    @Getter
    private static Plugin plugin;
    private static ScheduledExecutorService schedulerService;

    private Core() {
    }

    public static void initialize(Plugin plugin) {
        Core.plugin = plugin;
    }

    public static synchronized ScheduledExecutorService getSchedulerService() {
        if (schedulerService == null || schedulerService.isShutdown()) {
            schedulerService = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "sdk-core-scheduler");
                thread.setDaemon(true);
                return thread;
            });
        }
        return schedulerService;
    }

    /** Stops the background scheduler; pending work is dropped. */
    public static synchronized void shutdown() {
        if (schedulerService != null) schedulerService.shutdownNow();
        schedulerService = null;
    }
}
