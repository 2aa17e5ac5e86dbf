/*
 * Memoises supplier results per string key in one static ConcurrentHashMap shared by all callers.
 * A null result is stored as the NULL marker, because ConcurrentHashMap cannot hold null values.
 */
package com.norsavo.phoenixduels.sdk.utilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Values computed once per key and kept for the life of the server, null included.
 */
public final class Cache {
    private static final Object NULL = new Object();
    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    private Cache() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T fetch(String key, Supplier<T> supplier) {
        Object value = VALUES.get(key);
        if (value == null) {
            T computed = supplier.get();
            // Two threads may both run the supplier for a new key; putIfAbsent keeps the first
            // value stored, and both callers return that one.
            Object previous = VALUES.putIfAbsent(key, computed == null ? NULL : computed);
            value = previous != null ? previous : (computed == null ? NULL : computed);
        }
        return value == NULL ? null : (T) value;
    }
}
