package com.norsavo.phoenixduels.lib.common.utils.configuration.adapter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The adapters a reader or writer uses, by type. A new factory starts with the default adapters;
 * a type without an exact entry takes the first adapter registered for one of its supertypes.
 */
public class AdaptersFactory {

    /** Adapters every new factory (and every reader or writer made without one) starts with. */
    private static final Map<Class<?>, ConfigAdapter<?, ?>> DEFAULTS = Collections.synchronizedMap(new LinkedHashMap<>());

    private final Map<Class<?>, ConfigAdapter<?, ?>> adapters = new LinkedHashMap<>();

    public AdaptersFactory() {
        synchronized (DEFAULTS) {
            adapters.putAll(DEFAULTS);
        }
    }

    /**
     * Adds an adapter to every factory made from now on, e.g. for the plug-in's own abstract
     * types such as rules and loadouts.
     */
    public static <T> void registerDefaultAdapter(Class<T> type, ConfigAdapter<T, ?> adapter) {
        DEFAULTS.put(type, adapter);
    }

    public <T> AdaptersFactory registerAdapter(Class<T> type, ConfigAdapter<T, ?> adapter) {
        adapters.put(type, adapter);
        return this;
    }

    /**
     * The adapter for {@code type} or its nearest registered supertype, or null.
     */
    @SuppressWarnings("unchecked")
    public ConfigAdapter<Object, Object> getAdapter(Class<?> type) {
        ConfigAdapter<?, ?> adapter = adapters.get(type);
        if (adapter == null)
            for (Map.Entry<Class<?>, ConfigAdapter<?, ?>> entry : adapters.entrySet())
                if (entry.getKey().isAssignableFrom(type))
                    return (ConfigAdapter<Object, Object>) entry.getValue();
        return (ConfigAdapter<Object, Object>) adapter;
    }
}
