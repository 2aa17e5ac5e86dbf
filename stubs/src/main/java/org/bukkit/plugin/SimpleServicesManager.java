/* Stand-in for Bukkit's org.bukkit.plugin.SimpleServicesManager: service providers by service, best first. */
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleServicesManager implements ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new HashMap<>();

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Unlike Bukkit's register, no ServiceRegisterEvent is fired, and the unregister methods
        // below fire no ServiceUnregisterEvent either.
        synchronized (providers) {
            List<RegisteredServiceProvider<?>> registered = providers.computeIfAbsent(service, k -> new ArrayList<>());
            RegisteredServiceProvider<T> entry = new RegisteredServiceProvider<>(service, provider, priority, plugin);
            int position = Collections.binarySearch(registered, entry);
            registered.add(position < 0 ? -(position + 1) : position, entry);
        }
    }

    @Override
    public void unregisterAll(Plugin plugin) {
        synchronized (providers) {
            providers.values().forEach(list -> list.removeIf(r -> r.getPlugin().equals(plugin)));
            providers.values().removeIf(List::isEmpty);
        }
    }

    @Override
    public void unregister(Class<?> service, Object provider) {
        synchronized (providers) {
            List<RegisteredServiceProvider<?>> registered = providers.get(service);
            if (registered != null) {
                registered.removeIf(r -> r.getProvider() == provider);
                providers.values().removeIf(List::isEmpty);
            }
        }
    }

    @Override
    public void unregister(Object provider) {
        synchronized (providers) {
            providers.values().forEach(list -> list.removeIf(r -> r.getProvider() == provider));
            providers.values().removeIf(List::isEmpty);
        }
    }

    @Override
    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> registration = getRegistration(service);
        return registration == null ? null : registration.getProvider();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        synchronized (providers) {
            List<RegisteredServiceProvider<?>> registered = providers.get(service);
            return registered == null ? null : (RegisteredServiceProvider<T>) registered.get(0);
        }
    }
}
