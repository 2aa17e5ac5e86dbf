/* Stand-in for CraftBukkit's CraftTask: one scheduled task (sync or async), with its next run tick and period. */
package org.bukkit.craftbukkit.v1_8_R3.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class CraftTask implements BukkitTask, Runnable {
    private final Runnable task;
    private final Plugin plugin;
    private final int id;
    private final boolean sync;
    volatile long period;
    long nextRun;
    volatile boolean cancelled;
    volatile boolean running;

    CraftTask(Plugin plugin, Runnable task, int id, boolean sync, long period) {
        this.plugin = plugin;
        this.task = task;
        this.id = id;
        this.sync = sync;
        this.period = period;
    }

    @Override
    public void run() {
        task.run();
    }

    @Override
    public final int getTaskId() {
        return id;
    }

    @Override
    public final Plugin getOwner() {
        return plugin;
    }

    @Override
    public boolean isSync() {
        return sync;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        Bukkit.getScheduler().cancelTask(id);
    }
}
