/* Stand-in for Bukkit's org.bukkit.plugin.ServicesManager. */
package org.bukkit.plugin;

/**
 * Lacks Bukkit's getRegistrations and isProvidedFor methods.
 */
public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    void unregisterAll(Plugin plugin);

    void unregister(Class<?> service, Object provider);

    void unregister(Object provider);

    <T> T load(Class<T> service);

    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
