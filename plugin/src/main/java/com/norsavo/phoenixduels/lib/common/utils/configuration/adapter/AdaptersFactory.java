package com.norsavo.phoenixduels.lib.common.utils.configuration.adapter;

import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.defaults.BukkitItemStackAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.defaults.ComplexMaterialAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.defaults.SlotCompoundAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

/**
 * The adapters a reader or writer uses, by type. A new factory starts with the default adapters;
 * a type without an exact entry takes the first adapter registered for one of its supertypes.
 */
public class AdaptersFactory {

    /** Adapters every new factory (and every reader or writer made without one) starts with. */
    private static final Map<Class<?>, ConfigAdapter<?, ?>> DEFAULTS = Collections.synchronizedMap(new LinkedHashMap<>());

    static {
        registerDefaultAdapter(ItemStack.class, new BukkitItemStackAdapter());
        registerDefaultAdapter(ComplexMaterial.class, new ComplexMaterialAdapter());
        registerDefaultAdapter(SlotCompound.class, new SlotCompoundAdapter());
    }

    private final Map<Class<?>, ConfigAdapter<?, ?>> adapters = new LinkedHashMap<>();

    public AdaptersFactory() {
        synchronized (DEFAULTS) {
            adapters.putAll(DEFAULTS);
        }
    }

    /**
     * Adds an adapter to every factory made from now on, e.g. for the plugin's own abstract
     * types such as rules and loadouts.
     */
    public static <T> void registerDefaultAdapter(Class<T> type, ConfigAdapter<T, ?> adapter) {
        DEFAULTS.put(type, adapter);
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
