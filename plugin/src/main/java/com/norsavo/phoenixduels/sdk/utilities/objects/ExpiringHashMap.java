/*
 * Stores each value with its insertion time in a plain HashMap, guarded by the instance lock.
 * Every operation except remove first purges entries whose age has reached the expiry, so entries
 * leave only when the map is used. The lock is reentrant, so a call back into the map from the
 * same thread does not block.
 */
package com.norsavo.phoenixduels.sdk.utilities.objects;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * A thread-safe map whose entries drop out once they are older than the expiry. The mapping
 * function of computeIfAbsent may itself use the map.
 */
public class ExpiringHashMap<K, V> {
    private final long expiryMillis;
    private final Map<K, Entry<V>> entries = new HashMap<>();

    private record Entry<V>(V value, long createdAt) {
    }

    public ExpiringHashMap(long expiryMillis) {
        this.expiryMillis = expiryMillis;
    }

    private void purge() {
        long now = System.currentTimeMillis();
        // An age equal to the expiry counts as expired: with an expiry of 1000, an entry created
        // at t=5000 is gone from t=6000 on. An expiry of zero or less clears every entry on each
        // purge.
        entries.values().removeIf(entry -> now - entry.createdAt() >= expiryMillis);
    }

    public synchronized V get(Object key) {
        purge();
        Entry<V> entry = entries.get(key);
        return entry == null ? null : entry.value();
    }

    public synchronized V put(K key, V value) {
        purge();
        // Overwriting a key replaces its entry, so its age starts again from zero.
        Entry<V> previous = entries.put(key, new Entry<>(value, System.currentTimeMillis()));
        return previous == null ? null : previous.value();
    }

    public synchronized V computeIfAbsent(K key, Function<? super K, ? extends V> function) {
        purge();
        Entry<V> entry = entries.get(key);
        if (entry != null) return entry.value();
        // The function runs while the lock is held.
        V value = function.apply(key);
        // A null result is returned but not stored, so the next call runs the function again.
        if (value != null) entries.put(key, new Entry<>(value, System.currentTimeMillis()));
        return value;
    }

    public synchronized V remove(Object key) {
        // No purge here, so an entry that has expired but is still stored is returned.
        Entry<V> entry = entries.remove(key);
        return entry == null ? null : entry.value();
    }

    public synchronized int size() {
        purge();
        return entries.size();
    }
}
