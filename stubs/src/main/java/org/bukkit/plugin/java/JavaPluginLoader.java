/* Stand-in for Bukkit's org.bukkit.plugin.java.JavaPluginLoader: reads plugin.yml from a jar, makes the plugin
   (from a jar with its own class loader, or from a class on the classpath), enables and disables it, and turns a
   listener's @EventHandler methods into registered listeners. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredListener;

public final class JavaPluginLoader {
    record Init(JavaPluginLoader loader, Class<?> main, PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) {
    }

    static final ThreadLocal<Init> PENDING = new ThreadLocal<>();
    private static final List<JavaPlugin> LOADED = new CopyOnWriteArrayList<>();

    final Server server;
    private final List<PluginClassLoader> loaders = new CopyOnWriteArrayList<>();
    private final List<JavaPlugin> made = new CopyOnWriteArrayList<>();

    public JavaPluginLoader(Server instance) {
        this.server = instance;
    }

    public PluginDescriptionFile getPluginDescription(File file) throws InvalidDescriptionException {
        try (JarFile jar = new JarFile(file)) {
            JarEntry entry = jar.getJarEntry("plugin.yml");
            if (entry == null) {
                throw new InvalidDescriptionException(new java.io.FileNotFoundException("Jar does not contain plugin.yml"));
            }
            try (InputStream stream = jar.getInputStream(entry)) {
                return new PluginDescriptionFile(stream);
            }
        } catch (IOException ex) {
            throw new InvalidDescriptionException(ex);
        }
    }

    public Plugin loadPlugin(File file) throws InvalidPluginException {
        if (!file.exists()) {
            throw new InvalidPluginException(new java.io.FileNotFoundException(file.getPath() + " does not exist"));
        }
        PluginDescriptionFile description;
        try {
            description = getPluginDescription(file);
        } catch (InvalidDescriptionException ex) {
            throw new InvalidPluginException(ex);
        }
        PluginClassLoader classLoader;
        Class<? extends JavaPlugin> main;
        try {
            classLoader = new PluginClassLoader(this, getClass().getClassLoader(), file);
            main = Class.forName(description.getMain(), false, classLoader).asSubclass(JavaPlugin.class);
        } catch (ClassNotFoundException ex) {
            throw new InvalidPluginException("Cannot find main class `" + description.getMain() + "'", ex);
        } catch (ClassCastException ex) {
            throw new InvalidPluginException("main class `" + description.getMain() + "' does not extend JavaPlugin", ex);
        } catch (IOException ex) {
            throw new InvalidPluginException(ex);
        }
        loaders.add(classLoader);
        return create(main, description, new File(file.getParentFile(), description.getName()), file, classLoader);
    }

    /** Makes a plugin from a class already on the classpath; its data folder is plugins/<name>. */
    public JavaPlugin loadPlugin(Class<? extends JavaPlugin> main, PluginDescriptionFile description) throws InvalidPluginException {
        File pluginsFolder = new File(server.getWorldContainer(), "plugins");
        return create(main, description, new File(pluginsFolder, description.getName()), null, main.getClassLoader());
    }

    private JavaPlugin create(Class<? extends JavaPlugin> main, PluginDescriptionFile description, File dataFolder,
                              File file, ClassLoader classLoader) throws InvalidPluginException {
        if (dataFolder.exists() && !dataFolder.isDirectory()) {
            throw new InvalidPluginException(String.format("Projected datafolder: `%s' for %s (%s) exists and is not a directory",
                    dataFolder, description.getFullName(), file));
        }
        for (String depend : description.getDepend()) {
            if (server.getPluginManager().getPlugin(depend) == null) {
                // Bukkit reports a missing hard dependency with UnknownDependencyException, an
                // unchecked exception, rather than InvalidPluginException.
                throw new InvalidPluginException("Unknown dependency " + depend + " of " + description.getFullName());
            }
        }
        PENDING.set(new Init(this, main, description, dataFolder, classLoader));
        try {
            JavaPlugin plugin = main.getDeclaredConstructor().newInstance();
            LOADED.add(plugin);
            made.add(plugin);
            return plugin;
        } catch (InvocationTargetException ex) {
            throw new InvalidPluginException(ex.getCause());
        } catch (ReflectiveOperationException ex) {
            throw new InvalidPluginException("No public constructor", ex);
        } finally {
            PENDING.remove();
        }
    }

    static JavaPlugin pluginOf(Class<?> main) {
        for (JavaPlugin plugin : LOADED) {
            if (plugin.getClass() == main) {
                return plugin;
            }
        }
        return null;
    }

    Class<?> findInOtherJars(String name, PluginClassLoader asking) {
        for (PluginClassLoader other : loaders) {
            if (other != asking) {
                try {
                    return other.findOwnClass(name);
                } catch (ClassNotFoundException ignored) {
                    // not in that jar
                }
            }
        }
        return null;
    }

    public Map<Class<? extends Event>, Set<RegisteredListener>> createRegisteredListeners(Listener listener, Plugin plugin) {
        Map<Class<? extends Event>, Set<RegisteredListener>> ret = new HashMap<>();
        Set<Method> methods = new LinkedHashSet<>();
        try {
            for (Method method : listener.getClass().getMethods()) {
                methods.add(method);
            }
            for (Method method : listener.getClass().getDeclaredMethods()) {
                methods.add(method);
            }
        } catch (NoClassDefFoundError e) {
            plugin.getLogger().severe("Plugin " + plugin.getDescription().getFullName() + " has failed to register events for "
                    + listener.getClass() + " because " + e.getMessage() + " does not exist.");
            return ret;
        }
        for (Method method : methods) {
            EventHandler eh = method.getAnnotation(EventHandler.class);
            if (eh == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?> checkClass;
            if (method.getParameterTypes().length != 1 || !Event.class.isAssignableFrom(checkClass = method.getParameterTypes()[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            // Bukkit also warns here when the event class or one of its superclasses is marked
            // @Deprecated; this stub gives no such warning.
            Class<? extends Event> eventClass = checkClass.asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (l, event) -> {
                if (!eventClass.isAssignableFrom(event.getClass())) {
                    return;
                }
                try {
                    method.invoke(l, event);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (Throwable t) {
                    throw new EventException(t);
                }
            };
            ret.computeIfAbsent(eventClass, k -> new HashSet<>())
                    .add(new RegisteredListener(listener, executor, eh.priority(), plugin, eh.ignoreCancelled()));
        }
        return ret;
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        // A plugin that is not a JavaPlugin fails the cast inside this try, so it is only logged
        // and the enable event still fires; Bukkit first rejects it with an
        // IllegalArgumentException.
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", ex);
        }
        server.getPluginManager().callEvent(new PluginEnableEvent(plugin));
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        server.getPluginManager().callEvent(new PluginDisableEvent(plugin));
        // After disabling, Bukkit also removes the plugin's class loader from its list, forgets
        // the classes it loaded and closes it; this stub keeps them until forgetAll.
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", ex);
        }
    }

    /** Forgets the plugins of a server that has shut down. */
    public void forgetAll() {
        LOADED.removeAll(made);
        made.clear();
        for (PluginClassLoader classLoader : loaders) {
            try {
                classLoader.close();
            } catch (IOException ignored) {
                // the jar stays open until the process ends
            }
        }
        loaders.clear();
    }
}
