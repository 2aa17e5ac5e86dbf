/* Stand-in for CraftBukkit's CraftScheduler. Tasks wait in a queue ordered by the tick they are due; each
   mainThreadHeartbeat(tick), run on the server's main thread, runs the due sync tasks there and hands the due
   async tasks to a thread pool, then queues repeating tasks again. Ticks only advance when the server is told to
   (CraftServer#tick). */
package org.bukkit.craftbukkit.v1_8_R3.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftScheduler implements BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger(1);
    private final PriorityQueue<CraftTask> pending = new PriorityQueue<>(
            Comparator.comparingLong((CraftTask t) -> t.nextRun).thenComparingInt(CraftTask::getTaskId));
    private final Map<Integer, CraftTask> runners = new ConcurrentHashMap<>();
    private final Set<Future<?>> asyncRunning = ConcurrentHashMap.newKeySet();
    private final AtomicInteger asyncThreads = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Craft Scheduler Thread - " + asyncThreads.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    /** Runs the tasks due at {@code tick}; call it on the main thread only. */
    public void mainThreadHeartbeat(long tick) {
        currentTick = tick;
        List<CraftTask> due = new ArrayList<>();
        synchronized (pending) {
            while (!pending.isEmpty() && pending.peek().nextRun <= tick) {
                due.add(pending.poll());
            }
        }
        for (CraftTask task : due) {
            if (task.cancelled) {
                runners.remove(task.getTaskId(), task);
                continue;
            }
            if (task.isSync()) {
                task.running = true;
                try {
                    task.run();
                } catch (Throwable ex) {
                    Bukkit.getLogger().log(Level.WARNING, String.format("Task #%s for %s generated an exception",
                            task.getTaskId(), task.getOwner().getDescription().getFullName()), ex);
                } finally {
                    task.running = false;
                }
            } else {
                startAsync(task);
            }
            if (task.period > 0 && !task.cancelled) {
                task.nextRun = tick + task.period;
                synchronized (pending) {
                    pending.add(task);
                }
            } else if (task.isSync()) {
                runners.remove(task.getTaskId(), task);
            }
        }
    }

    private void startAsync(CraftTask task) {
        Future<?>[] self = new Future<?>[1];
        synchronized (self) {
            self[0] = executor.submit(() -> {
                task.running = true;
                try {
                    task.run();
                } catch (Throwable ex) {
                    Bukkit.getLogger().log(Level.WARNING, String.format("Plugin %s generated an exception while executing task %s",
                            task.getOwner().getDescription().getFullName(), task.getTaskId()), ex);
                } finally {
                    task.running = false;
                    if (task.period <= 0 || task.cancelled) {
                        runners.remove(task.getTaskId(), task);
                    }
                    synchronized (self) {
                        asyncRunning.remove(self[0]);
                    }
                }
            });
            asyncRunning.add(self[0]);
        }
    }

    /** Waits until the async tasks started so far have finished, or the time is up; true if none is left. */
    public boolean awaitAsync(long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        for (Future<?> future : new ArrayList<>(asyncRunning)) {
            try {
                future.get(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } catch (TimeoutException ex) {
                return false;
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return false;
            } catch (ExecutionException ex) {
                // logged by the task wrapper
            }
        }
        return asyncRunning.isEmpty();
    }

    /** Cancels everything and stops the async pool (server shutdown). */
    public void shutdown() {
        cancelAllTasks();
        executor.shutdown();
        try {
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException ex) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    public long getCurrentTick() {
        return currentTick;
    }

    private CraftTask handle(CraftTask task, long delay) {
        task.nextRun = currentTick + Math.max(delay, 0);
        runners.put(task.getTaskId(), task);
        synchronized (pending) {
            pending.add(task);
        }
        return task;
    }

    private CraftTask schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        validate(plugin, runnable);
        if (period == 0) {
            period = 1;
        } else if (period < -1) {
            period = -1;
        }
        return handle(new CraftTask(plugin, runnable, ids.getAndIncrement(), sync, period), delay);
    }

    private static void validate(Plugin plugin, Object task) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (task == null) {
            throw new IllegalArgumentException("Task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return runTaskLater(plugin, task, delay).getTaskId();
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        return scheduleSyncDelayedTask(plugin, task, 0);
    }

    @Override
    public void cancelTask(int taskId) {
        CraftTask task = runners.remove(taskId);
        if (task != null) {
            task.cancelled = true;
            synchronized (pending) {
                pending.remove(task);
            }
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        // A null plugin matches no task, so nothing is cancelled and nothing is thrown.
        // CraftBukkit's scheduler rejects a null plugin with IllegalArgumentException.
        for (CraftTask task : runners.values()) {
            if (task.getOwner().equals(plugin)) {
                cancelTask(task.getTaskId());
            }
        }
    }

    @Override
    public void cancelAllTasks() {
        for (CraftTask task : runners.values()) {
            cancelTask(task.getTaskId());
        }
    }

    @Override
    public boolean isQueued(int taskId) {
        // Only a task still waiting in the queue counts here, so a task that has been polled and
        // is running gives false. CraftBukkit answers true for any task it still tracks that is
        // not cancelled.
        CraftTask task = runners.get(taskId);
        if (task == null || task.cancelled) {
            return false;
        }
        synchronized (pending) {
            return pending.contains(task);
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period);
    }
}
