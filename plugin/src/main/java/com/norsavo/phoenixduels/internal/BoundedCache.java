package com.norsavo.phoenixduels.internal;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.function.Function;
import java.util.function.IntSupplier;

/**
 * A thread-safe least-recently-used cache. The capacity is read through the supplier on every
 * insert, so a changed setting applies without rebuilding the cache.
 */
public class BoundedCache<K, V> {

    private final IntSupplier capacity;
    private final LinkedHashMap<K, V> entries = new LinkedHashMap<>(16, 0.75f, true);

    public BoundedCache(IntSupplier capacity) {
        this.capacity = capacity;
    }

    public synchronized V get(Object key) {
        return entries.get(key);
    }

    public synchronized V put(K key, V value) {
        V previous = entries.put(key, value);
        trim();
        return previous;
    }

    /**
     * The cached value, or the computed one, cached unless it is null.
     */
    public synchronized V getOrCompute(K key, Function<? super K, ? extends V> compute) {
        V value = entries.get(key);
        if (value == null) {
            value = compute.apply(key);
            if (value != null) put(key, value);
        }
        return value;
    }

    public synchronized V remove(Object key) {
        return entries.remove(key);
    }

    public synchronized int size() {
        return entries.size();
    }

    public synchronized void clear() {
        entries.clear();
    }

    private void trim() {
        int limit = Math.max(1, capacity.getAsInt());
        Iterator<K> eldest = entries.keySet().iterator();
        while (entries.size() > limit && eldest.hasNext()) {
            eldest.next();
            eldest.remove();
        }
    }
}
