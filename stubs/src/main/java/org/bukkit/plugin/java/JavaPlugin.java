/* Stand-in for Bukkit's org.bukkit.plugin.java.JavaPlugin: a plugin's main class. The server's JavaPluginLoader
   makes it (from a jar in the plugins folder, or from a class on the classpath) and hands it its description,
   data folder and class loader while its constructor runs. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginBase;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;

public abstract class JavaPlugin extends PluginBase {
    private boolean isEnabled = false;
    private JavaPluginLoader loader;
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private PluginLogger logger;

    public JavaPlugin() {
        JavaPluginLoader.Init init = JavaPluginLoader.PENDING.get();
        // Bukkit checks instead that the class was loaded by a PluginClassLoader and takes its
        // values from it; here they arrive through the thread-local the loader sets just before
        // construction.
        if (init == null || init.main() != getClass()) {
            throw new IllegalStateException("JavaPlugin requires the server's plugin loader");
        }
        JavaPluginLoader.PENDING.remove();
        this.loader = init.loader();
        this.server = init.loader().server;
        this.description = init.description();
        this.dataFolder = init.dataFolder();
        this.classLoader = init.classLoader();
        this.logger = new PluginLogger(this);
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public InputStream getResource(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("Filename cannot be null");
        }
        try {
            URL url = classLoader.getResource(filename);
            if (url == null) {
                return null;
            }
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException ex) {
            return null;
        }
    }

    protected final void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            if (isEnabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }

    /** The plugin.yml command of this plugin with that name or alias, or null. */
    public PluginCommand getCommand(String name) {
        String alias = name.toLowerCase(Locale.ENGLISH);
        PluginCommand command = getServer().getPluginCommand(alias);
        if (command == null || command.getPlugin() != this) {
            command = getServer().getPluginCommand(description.getName().toLowerCase(Locale.ENGLISH) + ":" + alias);
        }
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public String toString() {
        return description.getFullName();
    }

    /** The loaded plugin whose main class is the given class. */
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        if (!JavaPlugin.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException(clazz + " does not extend " + JavaPlugin.class);
        }
        // Takes the first loaded plugin whose class is exactly clazz; Bukkit instead reads the
        // plugin from clazz's PluginClassLoader and rejects classes not loaded by one.
        JavaPlugin plugin = JavaPluginLoader.pluginOf(clazz);
        if (plugin == null) {
            throw new IllegalArgumentException(clazz + " is not a loaded plugin's main class");
        }
        return clazz.cast(plugin);
    }
}
