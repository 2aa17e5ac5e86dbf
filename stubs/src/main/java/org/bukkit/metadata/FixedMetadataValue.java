/* Stand-in for Bukkit's org.bukkit.metadata.FixedMetadataValue: a metadata value that does not change. */
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue extends MetadataValueAdapter {
    private final Object internalValue;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        super(owningPlugin);
        this.internalValue = value;
    }

    @Override public Object value() { return internalValue; }
    @Override public void invalidate() { }
}
