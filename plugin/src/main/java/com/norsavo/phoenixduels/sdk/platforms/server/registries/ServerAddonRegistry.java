/*
 * Keeps the plugin's add-ons in two insertion-ordered maps: one by lowercased name, and one from
 * each add-on to its jar file and class loader. initializeAddons scans the folder in sorted order
 * and calls initAddon for jars not seen yet. initAddon reads addon.yml, builds the main class
 * through its no-argument constructor, calls initialize and onLoad, and only then records the
 * add-on. loadAddons enables the disabled add-ons and disableAddons calls onDisable on the enabled
 * ones. unloadAddons also removes them and closes their loaders. A failure in one add-on is logged
 * and does not stop the others.
 */
package com.norsavo.phoenixduels.sdk.platforms.server.registries;

import com.norsavo.phoenixduels.sdk.api.plugin.Plugin;
import com.norsavo.phoenixduels.sdk.api.plugin.addons.Addon;
import com.norsavo.phoenixduels.sdk.api.plugin.addons.AddonRegistry;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Finds the add-on jars in the plugin's {@code addons} folder and runs their lifecycle. Each jar
 * has an {@code addon.yml} with {@code name}, {@code main} and {@code version}, and gets its own
 * class loader, whose parent is the plugin's.
 */
public class ServerAddonRegistry implements AddonRegistry {
    private final ServerPlugin plugin;
    /**
     * Keys are lowercased names, so names that differ only by case collide.
     */
    private final Map<String, Addon> addons = new LinkedHashMap<>();
    /**
     * Lets initializeAddons skip jar files that are already loaded, and lets unregisterAddon find
     * the loader it must close.
     */
    private final Map<Addon, Jar> jars = new LinkedHashMap<>();

    private record Jar(File file, URLClassLoader loader) {
    }

    public ServerAddonRegistry(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public Plugin getPlugin() {
        return plugin;
    }

    public File getFolder() {
        return new File(plugin.getDataFolder(), "addons");
    }

    /** Creates every add-on found in the folder that is not created yet. */
    public void initializeAddons() {
        // listFiles returns null when the folder is missing or cannot be read, hence the early
        // return.
        File[] found = getFolder().listFiles((dir, name) -> name.endsWith(".jar"));
        if (found == null) return;
        // Sorting gives a fixed load order, for example a.jar before b.jar.
        Arrays.sort(found);
        for (File jar : found) {
            // A jar that failed earlier never entered jars, so it is tried again on the next call.
            if (jars.values().stream().noneMatch(loaded -> loaded.file().equals(jar))) initAddon(jar);
        }
    }

    public void loadAddons() {
        // Iterates over a copy, so the map can change during the add-on callbacks without a
        // ConcurrentModificationException.
        for (Addon addon : new ArrayList<>(addons.values())) {
            if (!addon.isEnabled()) loadAddon(addon);
        }
    }

    public void disableAddons() {
        for (Addon addon : new ArrayList<>(addons.values())) {
            if (addon.isEnabled()) unloadAddon(addon);
        }
    }

    /** Disables every add-on and closes its jar. */
    public void unloadAddons() {
        for (Addon addon : new ArrayList<>(addons.values())) {
            // A loader that fails to close is logged, and the loop goes on with the next add-on.
            try {
                unregisterAddon(addon);
            } catch (IOException e) {
                plugin.getLogger().error("Could not close the add-on " + addon.getName(), e);
            }
        }
    }

    @Override
    public boolean initAddon(File file) {
        URLClassLoader loader = null;
        try {
            // The parent is the plugin's class loader, so the add-on can see the plugin's classes.
            loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, plugin.getOriginal().getClass().getClassLoader());
            // findResource searches only this jar's URL, not the parent loader, so the descriptor
            // always comes from the add-on jar.
            URL descriptor = loader.findResource("addon.yml");
            if (descriptor == null) throw new IllegalArgumentException("no addon.yml");
            URLConnection connection = descriptor.openConnection();
            // Turns off the URL connection's cache so the descriptor is read from the jar file as
            // it is now, not from a cached jar.
            connection.setUseCaches(false);
            YamlConfiguration yaml;
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                yaml = YamlConfiguration.loadConfiguration(reader);
            }
            String name = yaml.getString("name");
            String main = yaml.getString("main");
            if (name == null || main == null) throw new IllegalArgumentException("addon.yml needs a name and a main class");
            // Duplicates are found by lowercased name; the later jar is rejected and its loader
            // closed in the catch block.
            if (addons.containsKey(name.toLowerCase())) throw new IllegalStateException("an add-on named " + name + " is already loaded");

            // The main class is initialised here, so its static initialisers run. It must extend
            // Addon and have a no-argument constructor, or the catch block reports the failure.
            Addon addon = Class.forName(main, true, loader).asSubclass(Addon.class).getDeclaredConstructor().newInstance();
            // The version defaults to 1.0.0 when addon.yml has none.
            addon.initialize(plugin, name, yaml.getString("version", "1.0.0"));
            addon.onLoad();
            // Stored only after onLoad returns, so an add-on whose onLoad throws is never
            // registered.
            addons.put(name.toLowerCase(), addon);
            jars.put(addon, new Jar(file, loader));
            plugin.getLogger().info("Loaded the add-on " + name + " " + addon.getVersion());
            return true;
        } catch (Exception | LinkageError e) {
            plugin.getLogger().error("Could not load the add-on " + file.getName(), e);
            // Closes the loader on any failure, releasing the jar file.
            if (loader != null) {
                try {
                    loader.close();
                } catch (IOException ignored) {
                    // already failing
                }
            }
            return false;
        }
    }

    @Override
    public void loadAddon(Addon addon) {
        try {
            addon.onEnable();
            // The flag is set only after onEnable returns, so a failed enable leaves the add-on
            // disabled and loadAddons will try it again.
            addon.setEnabled(true);
        } catch (Exception | LinkageError e) {
            plugin.getLogger().error("Could not enable the add-on " + addon.getName(), e);
        }
    }

    @Override
    public void unloadAddon(Addon addon) {
        try {
            addon.onDisable();
        } catch (Exception | LinkageError e) {
            plugin.getLogger().error("Could not disable the add-on " + addon.getName(), e);
        } finally {
            // The add-on is marked disabled even when onDisable throws.
            addon.setEnabled(false);
        }
    }

    @Override
    public void unregisterAddon(Addon addon) throws IOException {
        // Disables the add-on first if needed, so its onDisable runs before its loader is closed.
        if (addon.isEnabled()) unloadAddon(addon);
        // Removes the first name entry whose value equals this add-on.
        addons.values().remove(addon);
        Jar jar = jars.remove(addon);
        // Add-ons that are not tracked in jars have no loader to close.
        if (jar != null) jar.loader().close();
    }

    @Override
    public <T extends Addon> T getAddon(Class<T> addonClass) {
        for (Addon addon : addons.values()) {
            // Returns the first match in load order; a superclass or interface matches any add-on
            // that extends or implements it.
            if (addonClass.isInstance(addon)) return addonClass.cast(addon);
        }
        return null;
    }

    @Override
    public Addon getAddon(String name) {
        // Case-insensitive because the keys are lowercased names; a null name gives null.
        return name == null ? null : addons.get(name.toLowerCase());
    }

    @Override
    public boolean isAddonEnabled(String name) {
        Addon addon = getAddon(name);
        return addon != null && addon.isEnabled();
    }
}
