/* Stand-in for Bukkit's org.bukkit.scheduler.BukkitScheduler: sync tasks run on the main thread, tick by tick;
   async tasks run on a pool. Delays and periods are in ticks. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);

    int scheduleSyncDelayedTask(Plugin plugin, Runnable task);

    void cancelTask(int taskId);

    void cancelTasks(Plugin plugin);

    void cancelAllTasks();

    boolean isQueued(int taskId);

    BukkitTask runTask(Plugin plugin, Runnable task) throws IllegalArgumentException;


    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) throws IllegalArgumentException;


    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) throws IllegalArgumentException;


    BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) throws IllegalArgumentException;


    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) throws IllegalArgumentException;


    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) throws IllegalArgumentException;

}
