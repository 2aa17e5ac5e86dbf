/* Stand-in for CraftBukkit's metadata stores: the metadata values of one object, one value per owning plugin and key. */
package org.bukkit.craftbukkit.v1_8_R3.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.metadata.Metadatable;
import org.bukkit.plugin.Plugin;

public class MetadataMap implements Metadatable {
    private final Map<String, Map<Plugin, MetadataValue>> values = new HashMap<>();

    @Override
    public void setMetadata(String key, MetadataValue value) {
        if (value == null) throw new IllegalArgumentException("Value cannot be null");
        Plugin owner = value.getOwningPlugin();
        if (owner == null) throw new IllegalArgumentException("Plugin cannot be null");
        values.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(owner, value);
    }

    @Override
    public List<MetadataValue> getMetadata(String key) {
        Map<Plugin, MetadataValue> entry = values.get(key);
        // The list is a fresh mutable one. Bukkit's MetadataStoreBase returns an unmodifiable
        // copy, or an empty immutable list for an unknown key.
        return entry == null ? new ArrayList<>() : new ArrayList<>(entry.values());
    }

    @Override
    public boolean hasMetadata(String key) { return values.containsKey(key); }

    @Override
    public void removeMetadata(String key, Plugin owningPlugin) {
        if (owningPlugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        Map<Plugin, MetadataValue> entry = values.get(key);
        if (entry == null) return;
        entry.remove(owningPlugin);
        if (entry.isEmpty()) values.remove(key);
    }
}
