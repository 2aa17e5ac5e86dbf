/* Stand-in for CraftBukkit's CraftFuture: a callSyncMethod task, whose result is had through Future. */
package org.bukkit.craftbukkit.v1_8_R3.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import org.bukkit.plugin.Plugin;

class CraftFuture<T> extends CraftTask implements Future<T> {
    private final FutureTask<T> future;

    CraftFuture(Callable<T> callable, Plugin plugin, int id) {
        this(new FutureTask<>(callable), plugin, id);
    }

    private CraftFuture(FutureTask<T> future, Plugin plugin, int id) {
        super(plugin, future, id, true, -1);
        this.future = future;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (running || future.isDone()) {
            return false;
        }
        cancel();
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }
}
