// Stand-in for Bukkit's org.bukkit.Registry: the registries the plugin reads (armour trims, 1.20+). A 1.8.8
// server has no trims, so both are empty. Only these fields exist: XSeries probes Registry.SOUNDS/ENCHANTMENT and,
// finding none, falls back to the 1.8 enums and fields as on a real 1.8 server.
package org.bukkit;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

public interface Registry<T extends Keyed> extends Iterable<T> {

    Registry<TrimPattern> TRIM_PATTERN = new SimpleRegistry<>();
    Registry<TrimMaterial> TRIM_MATERIAL = new SimpleRegistry<>();

    T get(NamespacedKey key);

    final class SimpleRegistry<T extends Keyed> implements Registry<T> {

        private final Map<NamespacedKey, T> map = new LinkedHashMap<>();

        @SafeVarargs
        public SimpleRegistry(T... values) {
            for (T value : values) map.put(value.getKey(), value);
        }

        @Override
        public T get(NamespacedKey key) {
            return map.get(key);
        }

        @Override
        public Iterator<T> iterator() {
            return Collections.unmodifiableCollection(map.values()).iterator();
        }
    }
}
