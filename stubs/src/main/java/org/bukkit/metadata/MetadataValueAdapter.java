/* Stand-in for Bukkit's org.bukkit.metadata.MetadataValueAdapter: the as* conversions over value(). */
package org.bukkit.metadata;

import java.lang.ref.WeakReference;
import org.bukkit.plugin.Plugin;

public abstract class MetadataValueAdapter implements MetadataValue {
    protected final WeakReference<Plugin> owningPlugin;

    protected MetadataValueAdapter(Plugin owningPlugin) {
        if (owningPlugin == null) throw new IllegalArgumentException("owningPlugin cannot be null");
        this.owningPlugin = new WeakReference<>(owningPlugin);
    }

    @Override public Plugin getOwningPlugin() { return owningPlugin.get(); }
    /**
     * Converts through a double, so true gives 1 and "3.7" gives 3 in this stub, where Bukkit's
     * NumberConversions.toInt gives 0 for both.
     */
    @Override public int asInt() { return (int) number(); }

    @Override
    public boolean asBoolean() {
        Object value = value();
        if (value instanceof Boolean b) return b;
        if (value instanceof Number n) return n.intValue() != 0;
        if (value instanceof String s) return Boolean.parseBoolean(s);
        return value != null;
    }

    @Override
    public String asString() {
        Object value = value();
        return value == null ? "" : value.toString();
    }

    private double number() {
        Object value = value();
        if (value instanceof Number n) return n.doubleValue();
        if (value instanceof Boolean b) return b ? 1 : 0;
        if (value instanceof String s) {
            try { return Double.parseDouble(s); } catch (NumberFormatException e) { return 0; }
        }
        return 0;
    }
}
