package com.norsavo.phoenixduels.lib.common.utils.objects;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A thread-safe store of values by key.
 */
public abstract class Metadatable {

    private final Map<String, Object> metadata = new ConcurrentHashMap<>();

    /**
     * A null value removes the key.
     */
    public void setMetadata(String key, Object value) {
        if (value == null) metadata.remove(key);
        else metadata.put(key, value);
    }

    public Value getMetadataOrDefault(String key, Object defaultValue) {
        return new Value(metadata.getOrDefault(key, defaultValue));
    }

    /**
     * One stored value, read as the type the caller needs.
     */
    @Getter
    @AllArgsConstructor
    public static class Value {

        private final Object value;

        public int asInt() {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
        }
    }
}
