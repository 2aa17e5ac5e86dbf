/* Stand-in for Bukkit's org.bukkit.plugin.SimplePluginManager: loads the plugins (jars in the plugins folder in
   depend/softdepend/loadbefore order, or classes already on the classpath), enables and disables them, keeps the
   registered permissions, and fires events to the listeners by priority. */
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class SimplePluginManager implements PluginManager {
    private static final AtomicLong PERMISSIONS_VERSION = new AtomicLong();

    private final Server server;
    private final SimpleCommandMap commandMap;
    private final JavaPluginLoader loader;
    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<String, Plugin> lookupNames = new HashMap<>();
    private final Map<String, Permission> permissions = new ConcurrentHashMap<>();
    private final Map<Boolean, Set<Permission>> defaultPerms = new LinkedHashMap<>();

    public SimplePluginManager(Server instance, SimpleCommandMap commandMap) {
        this.server = instance;
        this.commandMap = commandMap;
        this.loader = new JavaPluginLoader(instance);
        defaultPerms.put(true, ConcurrentHashMap.newKeySet());
        defaultPerms.put(false, ConcurrentHashMap.newKeySet());
    }

    /** Grows whenever a permission or a default changes, so that holders recompute theirs. */
    public static long permissionsVersion() {
        return PERMISSIONS_VERSION.get();
    }

    public JavaPluginLoader getLoader() {
        return loader;
    }

    @Override
    public Plugin[] loadPlugins(File directory) {
        Map<String, File> files = new LinkedHashMap<>();
        Map<String, PluginDescriptionFile> descriptions = new HashMap<>();
        File[] jars = directory.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            return new Plugin[0];
        }
        java.util.Arrays.sort(jars);
        for (File file : jars) {
            try {
                PluginDescriptionFile description = loader.getPluginDescription(file);
                // Only duplicate names are rejected here; Bukkit at this point also refuses
                // plugins named bukkit, minecraft or mojang.
                if (files.containsKey(description.getName()) || lookupNames.containsKey(description.getName())) {
                    server.getLogger().severe(String.format("Ambiguous plugin name `%s' for files `%s' and `%s' in `%s'",
                            description.getName(), file.getPath(), files.get(description.getName()), directory.getPath()));
                    continue;
                }
                files.put(description.getName(), file);
                descriptions.put(description.getName(), description);
            } catch (InvalidDescriptionException ex) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + file.getPath() + "' in folder '" + directory.getPath() + "'", ex);
            }
        }
        // A plugin named in another's loadbefore is loaded after it, as if it soft-depended on it.
        Map<String, Set<String>> after = new HashMap<>();
        for (PluginDescriptionFile description : descriptions.values()) {
            Set<String> deps = after.computeIfAbsent(description.getName(), k -> new HashSet<>());
            deps.addAll(description.getDepend());
            deps.addAll(description.getSoftDepend());
            for (String before : description.getLoadBefore()) {
                after.computeIfAbsent(before, k -> new HashSet<>()).add(description.getName());
            }
        }
        List<Plugin> result = new ArrayList<>();
        List<String> remaining = new ArrayList<>(files.keySet());
        while (!remaining.isEmpty()) {
            String next = null;
            for (String name : remaining) {
                if (after.get(name).stream().noneMatch(remaining::contains)) {
                    next = name;
                    break;
                }
            }
            if (next == null) {
                for (String name : remaining) {
                    if (descriptions.get(name).getDepend().stream().noneMatch(remaining::contains)) {
                        next = name;
                        break;
                    }
                }
            }
            if (next == null) {
                for (String name : remaining) {
                    server.getLogger().severe("Could not load '" + files.get(name).getPath() + "' in folder '"
                            + directory.getPath() + "': circular dependency detected");
                }
                break;
            }
            remaining.remove(next);
            try {
                result.add(loadPlugin(files.get(next)));
            } catch (InvalidPluginException | InvalidDescriptionException ex) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + files.get(next).getPath() + "' in folder '"
                        + directory.getPath() + "'", ex);
            }
        }
        return result.toArray(new Plugin[0]);
    }

    @Override
    public synchronized Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException {
        return add(loader.loadPlugin(file));
    }

    /** Loads a plugin whose main class is already on the server's classpath (the outside plugin stand-ins). */
    public synchronized JavaPlugin loadPlugin(Class<? extends JavaPlugin> main, PluginDescriptionFile description)
            throws InvalidPluginException {
        if (lookupNames.containsKey(description.getName())) {
            throw new InvalidPluginException("A plugin named " + description.getName() + " is already loaded");
        }
        return (JavaPlugin) add(loader.loadPlugin(main, description));
    }

    private Plugin add(Plugin plugin) {
        plugins.add(plugin);
        lookupNames.put(plugin.getDescription().getName(), plugin);
        return plugin;
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return lookupNames.get(name.replace(' ', '_'));
    }

    @Override
    public synchronized Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return isPluginEnabled(getPlugin(name));
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        synchronized (this) {
            if (plugin == null || !plugins.contains(plugin)) {
                return false;
            }
        }
        return plugin.isEnabled();
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        List<Command> pluginCommands = PluginCommandYamlParser.parse(plugin);
        if (!pluginCommands.isEmpty()) {
            commandMap.registerAll(plugin.getDescription().getName(), pluginCommands);
        }
        try {
            loader.enablePlugin(plugin);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred (in the plugin loader) while enabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
        HandlerList.bakeAll();
    }

    @Override
    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--) {
            disablePlugin(all[i]);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        try {
            loader.disablePlugin(plugin);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred (in the plugin loader) while disabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
        try {
            server.getScheduler().cancelTasks(plugin);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while cancelling tasks for "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
        server.getServicesManager().unregisterAll(plugin);
        // Bukkit goes on to unregister the plugin's incoming and outgoing plugin message channels
        // from the server's Messenger; this stub does not.
        HandlerList.unregisterAll(plugin);
    }

    @Override
    public void callEvent(Event event) {
        if (event.isAsynchronous()) {
            if (Thread.holdsLock(this)) {
                throw new IllegalStateException(event.getEventName() + " cannot be triggered asynchronously from inside synchronized code.");
            }
            if (server.isPrimaryThread()) {
                throw new IllegalStateException(event.getEventName() + " cannot be triggered asynchronously from primary server thread.");
            }
            fireEvent(event);
        } else {
            synchronized (this) {
                fireEvent(event);
            }
        }
    }

    private void fireEvent(Event event) {
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) {
                continue;
            }
            try {
                registration.callEvent(event);
            } catch (Throwable ex) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.getPlugin().getDescription().getFullName(), ex);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        for (Map.Entry<Class<? extends Event>, Set<RegisteredListener>> entry
                : loader.createRegisteredListeners(listener, plugin).entrySet()) {
            getEventListeners(getRegistrationClass(entry.getKey())).registerAll(entry.getValue());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        registerEvent(event, listener, priority, executor, plugin, false);
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor,
                              Plugin plugin, boolean ignoreCancelled) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + event + " while not enabled");
        }
        getEventListeners(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
    }

    private HandlerList getEventListeners(Class<? extends Event> type) {
        try {
            Method method = getRegistrationClass(type).getDeclaredMethod("getHandlerList");
            method.setAccessible(true);
            return (HandlerList) method.invoke(null);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalPluginAccessException(ex.toString());
        }
    }

    private Class<? extends Event> getRegistrationClass(Class<? extends Event> clazz) {
        try {
            clazz.getDeclaredMethod("getHandlerList");
            return clazz;
        } catch (NoSuchMethodException e) {
            Class<?> parent = clazz.getSuperclass();
            if (parent != null && !parent.equals(Event.class) && Event.class.isAssignableFrom(parent)) {
                return getRegistrationClass(parent.asSubclass(Event.class));
            }
            throw new IllegalPluginAccessException("Unable to find handler list for event " + clazz.getName()
                    + ". Static getHandlerList method required!");
        }
    }

    @Override
    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public void addPermission(Permission perm) {
        String name = perm.getName().toLowerCase(Locale.ENGLISH);
        if (permissions.putIfAbsent(name, perm) != null) {
            throw new IllegalArgumentException("The permission " + name + " is already defined!");
        }
        calculatePermissionDefault(perm);
    }

    @Override
    public void removePermission(Permission perm) {
        removePermission(perm.getName());
    }

    @Override
    public void removePermission(String name) {
        Permission removed = permissions.remove(name.toLowerCase(Locale.ENGLISH));
        if (removed != null) {
            defaultPerms.get(true).remove(removed);
            defaultPerms.get(false).remove(removed);
        }
        PERMISSIONS_VERSION.incrementAndGet();
    }

    @Override
    public Set<Permission> getDefaultPermissions(boolean op) {
        return Set.copyOf(defaultPerms.get(op));
    }

    @Override
    public void recalculatePermissionDefaults(Permission perm) {
        if (perm != null && permissions.containsKey(perm.getName().toLowerCase(Locale.ENGLISH))) {
            defaultPerms.get(true).remove(perm);
            defaultPerms.get(false).remove(perm);
            calculatePermissionDefault(perm);
        }
        PERMISSIONS_VERSION.incrementAndGet();
    }

    private void calculatePermissionDefault(Permission perm) {
        if (perm.getDefault() == PermissionDefault.OP || perm.getDefault() == PermissionDefault.TRUE) {
            defaultPerms.get(true).add(perm);
        }
        if (perm.getDefault() == PermissionDefault.NOT_OP || perm.getDefault() == PermissionDefault.TRUE) {
            defaultPerms.get(false).add(perm);
        }
        // Bukkit instead recalculates at once the permissions of every permissible subscribed to
        // the changed default set; here only the version counter moves, and holders must compare
        // it themselves.
        PERMISSIONS_VERSION.incrementAndGet();
    }

    @Override
    public Set<Permission> getPermissions() {
        return new HashSet<>(permissions.values());
    }
}
