package com.norsavo.phoenixduels.lib.common.utils.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A map from a key to a list of values. The lists are made by createList, which subclasses may
 * override.
 */
public class ListMap<K, V> extends HashMap<K, List<V>> {

    protected List<V> createList() {
        return new ArrayList<>();
    }

    public void add(K key, V value) {
        computeIfAbsent(key, k -> createList()).add(value);
    }

    public void add(K key, int index, V value) {
        computeIfAbsent(key, k -> createList()).add(index, value);
    }

    /**
     * Removes one value from the key's list, and drops the key once its list is empty. True when
     * the map changed.
     */
    @Override
    public boolean remove(Object key, Object value) {
        List<V> list = get(key);
        if (list == null) return false;
        boolean removed = list.remove(value);
        if (list.isEmpty()) {
            super.remove(key);
            return true;
        }
        return removed;
    }
}
