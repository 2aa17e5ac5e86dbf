package com.norsavo.phoenixduels.sdk.platforms.server.components;

import com.norsavo.phoenixduels.sdk.api.scheduler.Task;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.ServerUtilities;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Hands work to the server's scheduler. Sync work runs on the main thread, which owns every
 * entity and region. A task bound to an entity is retired when the entity is gone by the time it
 * would run: a player that left, or an entity that was removed. Delays and periods are in ticks.
 * Folia's region schedulers are not used: {@link #isFolia()} only reports the server kind.
 */
public class ServerScheduler {
    private final ServerPlugin plugin;

    public ServerScheduler(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    private BukkitScheduler bukkit() {
        return Bukkit.getScheduler();
    }

    private static Task wrap(BukkitTask task) {
        return task::cancel;
    }

    /** Whether the server is Folia and this plugin says it supports it. */
    public boolean isFolia() {
        return ServerUtilities.isFoliaServer() && plugin.isFoliaSupported();
    }

    public Task runSync(Runnable task) {
        return wrap(bukkit().runTask(plugin.getOriginal(), task));
    }

    public Task runSync(Runnable task, long delayTicks) {
        return wrap(bukkit().runTaskLater(plugin.getOriginal(), task, delayTicks));
    }

    public Task runSync(Location location, Runnable task) {
        return runSync(task);
    }

    public Task runSync(Entity entity, Runnable task) {
        return runSync(entity, task, null);
    }

    public Task runSync(Entity entity, Runnable task, long delayTicks) {
        return runSync(() -> runFor(entity, task, null), delayTicks);
    }

    /** Runs the task for the entity, or {@code retired} instead when the entity is gone by then. */
    public Task runSync(Entity entity, Runnable task, Runnable retired) {
        return runSync(() -> runFor(entity, task, retired));
    }

    public Task scheduleSync(Runnable task, long delayTicks, long periodTicks) {
        return wrap(bukkit().runTaskTimer(plugin.getOriginal(), task, delayTicks, periodTicks));
    }

    /** Repeats the task while the entity exists; the task ends when the entity is gone. */
    public Task scheduleSync(Entity entity, Runnable task, long delayTicks, long periodTicks) {
        BukkitTask[] holder = new BukkitTask[1];
        holder[0] = bukkit().runTaskTimer(plugin.getOriginal(), () -> {
            if (isPresent(entity)) task.run();
            else holder[0].cancel();
        }, delayTicks, periodTicks);
        return wrap(holder[0]);
    }

    public Task scheduleAsync(Runnable task, long delayTicks, long periodTicks) {
        return wrap(bukkit().runTaskTimerAsynchronously(plugin.getOriginal(), task, delayTicks, periodTicks));
    }

    /** Runs the task at once when the current thread may, else on the main thread. */
    public void execute(Runnable task) {
        if (Bukkit.isPrimaryThread()) task.run();
        else runSync(task);
    }

    public void execute(Entity entity, Runnable task) {
        if (Bukkit.isPrimaryThread()) runFor(entity, task, null);
        else runSync(entity, task);
    }

    public void execute(Location location, Runnable task) {
        execute(task);
    }

    /** Teleports on the main thread; the future gives whether the teleport took place. */
    public CompletableFuture<Boolean> teleport(Entity entity, Location location) {
        if (Bukkit.isPrimaryThread()) return CompletableFuture.completedFuture(entity.teleport(location));
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        runSync(() -> future.complete(isPresent(entity) && entity.teleport(location)));
        return future;
    }

    public boolean isOwnedByCurrentThread(Entity entity) {
        return Bukkit.isPrimaryThread();
    }

    private static void runFor(Entity entity, Runnable task, Runnable retired) {
        if (isPresent(entity)) task.run();
        else if (retired != null) retired.run();
    }

    /** A player is present while online, even when dead; another entity while it is valid. */
    private static boolean isPresent(Entity entity) {
        return entity instanceof Player player ? player.isOnline() : entity.isValid();
    }
}
