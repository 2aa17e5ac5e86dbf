package com.norsavo.phoenixduels.internal;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map that also indexes its keys by value, so all keys holding a value are found without a scan.
 * Changes go through put, remove and clear; the entry set is a read-only view.
 */
public class BiDirectionalIndexMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> forward = new LinkedHashMap<>();
    private final Map<V, Set<K>> reverse = new HashMap<>();

    @Override
    public V put(K key, V value) {
        V previous = forward.put(key, value);
        unindex(key, previous);
        reverse.computeIfAbsent(value, v -> new LinkedHashSet<>()).add(key);
        return previous;
    }

    @Override
    public V remove(Object key) {
        if (!forward.containsKey(key)) return null;
        V previous = forward.remove(key);
        unindex(key, previous);
        return previous;
    }

    @Override
    public void clear() {
        forward.clear();
        reverse.clear();
    }

    @Override
    public V get(Object key) {
        return forward.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return forward.containsKey(key);
    }

    @Override
    public int size() {
        return forward.size();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return Collections.unmodifiableMap(forward).entrySet();
    }

    /**
     * A snapshot of the keys holding the value.
     */
    public Set<K> getKeysByValue(V value) {
        Set<K> keys = reverse.get(value);
        return keys == null ? new LinkedHashSet<>() : new LinkedHashSet<>(keys);
    }

    private void unindex(Object key, V value) {
        Set<K> keys = reverse.get(value);
        if (keys != null && keys.remove(key) && keys.isEmpty()) reverse.remove(value);
    }
}
