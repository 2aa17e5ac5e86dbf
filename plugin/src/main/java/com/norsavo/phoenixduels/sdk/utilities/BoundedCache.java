package com.norsavo.phoenixduels.sdk.utilities;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of bounded size that drops the least recently used entry when full. Thread-safe.
 */
public class BoundedCache<K, V> {
    private int limit;
    private final LinkedHashMap<K, V> entries = new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return size() > limit;
        }
    };

    public BoundedCache(int limit) {
        this.limit = Math.max(1, limit);
    }

    public synchronized V get(K key) {
        return entries.get(key);
    }

    public synchronized void put(K key, V value) {
        entries.put(key, value);
    }

    /** Changes the size limit, dropping the least recently used entries above it. */
    public synchronized void setLimit(int limit) {
        this.limit = Math.max(1, limit);
        var iterator = entries.entrySet().iterator();
        while (entries.size() > this.limit && iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }

    public synchronized int size() {
        return entries.size();
    }
}
