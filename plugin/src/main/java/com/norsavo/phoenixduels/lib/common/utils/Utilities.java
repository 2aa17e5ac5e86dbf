package com.norsavo.phoenixduels.lib.common.utils;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixduels.lib.common.utils.version.ServerVersion;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide services: the server-internals bridge of the running version, a pool for
 * background work and a single scheduling thread. Each is created on first use; the executors
 * are created again after shutdownExecutors.
 */
public final class Utilities {

    private static volatile NMSFactory nmsFactory;
    private static ExecutorService asyncService;
    private static ScheduledExecutorService schedulerService;

    private Utilities() {
    }

    /**
     * Loads {@code lib.common.nms.<version>.NMSFactoryImpl} for the server's NMS package.
     *
     * @throws IllegalStateException when this server version has no bridge
     */
    public static NMSFactory getNMSFactory() {
        NMSFactory factory = nmsFactory;
        if (factory != null) return factory;
        synchronized (Utilities.class) {
            if (nmsFactory == null) {
                String version = ServerVersion.getCurrent().getPackageName();
                try {
                    nmsFactory = (NMSFactory) Class.forName("com.norsavo.phoenixduels.lib.common.nms." + version + ".NMSFactoryImpl")
                            .getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("No server internals bridge for " + version, e);
                }
            }
            return nmsFactory;
        }
    }

    /** True once the NMS factory has been loaded. */
    public static boolean isInitialized() {
        return nmsFactory != null;
    }

    public static synchronized ExecutorService getAsyncService() {
        if (asyncService == null || asyncService.isShutdown())
            asyncService = Executors.newCachedThreadPool(daemonThreads("PhoenixDuels Async"));
        return asyncService;
    }

    public static synchronized ScheduledExecutorService getSchedulerService() {
        if (schedulerService == null || schedulerService.isShutdown())
            schedulerService = Executors.newSingleThreadScheduledExecutor(daemonThreads("PhoenixDuels Scheduler"));
        return schedulerService;
    }

    /**
     * Stops both executors. Work already handed to them still runs; delayed tasks that are not due
     * yet are dropped.
     */
    public static synchronized void shutdownExecutors() {
        if (asyncService != null) asyncService.shutdown();
        if (schedulerService != null) schedulerService.shutdownNow();
    }

    private static ThreadFactory daemonThreads(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + " #" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
