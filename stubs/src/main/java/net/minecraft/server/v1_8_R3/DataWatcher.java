/* Stand-in for NMS 1.8.8 net.minecraft.server.v1_8_R3.DataWatcher: an entity's watched values by
   index, a(index, value) registering and watch(index, value) changing one. */
package net.minecraft.server.v1_8_R3;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataWatcher {

    private final Entity entity;
    private final Map<Integer, WatchableObject> values = new TreeMap<>();

    public DataWatcher(Entity entity) {
        this.entity = entity;
    }

    public synchronized <T> void a(int index, T value) {
        // Unlike the server's DataWatcher, an index above 31 and a value of an unsupported type
        // are both accepted.
        if (this.values.containsKey(index)) throw new IllegalArgumentException("Duplicate id value for " + index + "!");
        this.values.put(index, new WatchableObject(index, value));
    }

    public synchronized <T> void watch(int index, T value) {
        WatchableObject object = this.values.get(index);
        if (object == null) throw new NullPointerException("No watched value " + index + " on " + this.entity.getClass().getSimpleName());
        if (!value.equals(object.value)) {
            object.value = value;
            object.dirty = true;
        }
    }

    public synchronized byte getByte(int index) {
        return (Byte) this.values.get(index).value;
    }

    public synchronized String getString(int index) {
        return (String) this.values.get(index).value;
    }

    /** Every value (a copy). */
    public synchronized List<WatchableObject> c() {
        List<WatchableObject> all = new ArrayList<>();
        for (WatchableObject object : this.values.values()) {
            all.add(new WatchableObject(object.index, object.value));
            // Dirty flags are cleared here too, so b() then skips what c() already returned; the
            // server's c() leaves them.
            object.dirty = false;
        }
        return all;
    }

    /** The values changed since the last call (a copy), or null when none changed. */
    public synchronized List<WatchableObject> b() {
        List<WatchableObject> changed = new ArrayList<>();
        for (WatchableObject object : this.values.values()) {
            if (object.dirty) changed.add(new WatchableObject(object.index, object.value));
            object.dirty = false;
        }
        return changed.isEmpty() ? null : changed;
    }

    public static class WatchableObject {

        private final int index;
        private Object value;
        private boolean dirty;

        public WatchableObject(int index, Object value) {
            this.index = index;
            this.value = value;
        }

        public int a() {
            return this.index;
        }

        public Object b() {
            return this.value;
        }
    }
}
