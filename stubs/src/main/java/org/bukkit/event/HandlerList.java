/* Stand-in for Bukkit's org.bukkit.event.HandlerList: the listeners of one event type, by priority. */
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL_LISTS = new ArrayList<>();

    private volatile RegisteredListener[] handlers;
    private final Map<EventPriority, List<RegisteredListener>> handlerslots = new EnumMap<>(EventPriority.class);

    public HandlerList() {
        for (EventPriority priority : EventPriority.values()) {
            handlerslots.put(priority, new ArrayList<>());
        }
        synchronized (ALL_LISTS) {
            ALL_LISTS.add(this);
        }
    }

    public static void bakeAll() {
        for (HandlerList h : getHandlerLists()) {
            h.bake();
        }
    }

    public static void unregisterAll() {
        for (HandlerList h : getHandlerLists()) {
            synchronized (h) {
                h.handlerslots.values().forEach(List::clear);
                h.handlers = null;
            }
        }
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList h : getHandlerLists()) {
            h.unregister(plugin);
        }
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList h : getHandlerLists()) {
            h.unregister(listener);
        }
    }

    public synchronized void register(RegisteredListener listener) {
        if (handlerslots.get(listener.getPriority()).contains(listener)) {
            throw new IllegalStateException("This listener is already registered to priority " + listener.getPriority());
        }
        handlers = null;
        handlerslots.get(listener.getPriority()).add(listener);
    }

    public void registerAll(Collection<RegisteredListener> listeners) {
        for (RegisteredListener listener : listeners) {
            register(listener);
        }
    }

    public synchronized void unregister(RegisteredListener listener) {
        if (handlerslots.get(listener.getPriority()).remove(listener)) {
            handlers = null;
        }
    }

    public synchronized void unregister(Plugin plugin) {
        for (List<RegisteredListener> list : handlerslots.values()) {
            if (list.removeIf(l -> l.getPlugin().equals(plugin))) {
                handlers = null;
            }
        }
    }

    public synchronized void unregister(Listener listener) {
        for (List<RegisteredListener> list : handlerslots.values()) {
            if (list.removeIf(l -> l.getListener().equals(listener))) {
                handlers = null;
            }
        }
    }

    public synchronized void bake() {
        if (handlers != null) {
            return;
        }
        List<RegisteredListener> entries = new ArrayList<>();
        for (List<RegisteredListener> list : handlerslots.values()) {
            entries.addAll(list);
        }
        handlers = entries.toArray(new RegisteredListener[0]);
    }

    public RegisteredListener[] getRegisteredListeners() {
        RegisteredListener[] baked;
        while ((baked = handlers) == null) {
            bake();
        }
        return baked;
    }

    public static List<RegisteredListener> getRegisteredListeners(Plugin plugin) {
        List<RegisteredListener> listeners = new ArrayList<>();
        for (HandlerList h : getHandlerLists()) {
            synchronized (h) {
                for (List<RegisteredListener> list : h.handlerslots.values()) {
                    for (RegisteredListener listener : list) {
                        if (listener.getPlugin().equals(plugin)) {
                            listeners.add(listener);
                        }
                    }
                }
            }
        }
        return listeners;
    }

    public static List<HandlerList> getHandlerLists() {
        synchronized (ALL_LISTS) {
            return new ArrayList<>(ALL_LISTS);
        }
    }
}
