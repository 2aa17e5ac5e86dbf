package com.norsavo.phoenixduels.lib.common.utils.objects;

import java.util.concurrent.CompletableFuture;

/**
 * Holds a value made on first request. initialize runs once and its future is kept until dispose,
 * after which the next get initializes again.
 */
public abstract class AsyncLazyObject<T> {

    private CompletableFuture<T> future;

    public abstract CompletableFuture<T> initialize() throws Exception;

    public synchronized CompletableFuture<T> get() throws Exception {
        if (future == null) future = initialize();
        return future;
    }

    public synchronized void setInstance(T instance) {
        future = CompletableFuture.completedFuture(instance);
    }

    public synchronized void dispose() {
        future = null;
    }
}
