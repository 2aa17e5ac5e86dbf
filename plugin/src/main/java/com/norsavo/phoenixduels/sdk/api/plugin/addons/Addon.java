package com.norsavo.phoenixduels.sdk.api.plugin.addons;

import com.norsavo.phoenixduels.sdk.api.plugin.Plugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;

import lombok.Getter;

/**
 * Base class of an add-on: a jar in the plugin's add-ons folder whose {@code addon.yml} names
 * its main class, a subclass of this one with a no-argument constructor. The registry loads it
 * ({@link #onLoad()}), then enables and disables it, possibly several times.
 */
@Getter
public abstract class Addon {
    private Plugin plugin;
    private String name;
    private String version;
    private boolean enabled;

    /** Called once by the registry, before {@link #onLoad()}. */
    public final void initialize(Plugin plugin, String name, String version) {
        if (this.plugin != null) throw new IllegalStateException("Add-on " + this.name + " already initialized");
        this.plugin = plugin;
        this.name = name;
        this.version = version;
    }

    /** Called by the registry around {@link #onEnable()} and {@link #onDisable()}. */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void onLoad() throws Exception {
    }

    public void onEnable() throws Exception {
    }

    public void onDisable() throws Exception {
    }

    /** A resource bundled in the add-on's own jar, or null. */
    public InputStream getResource(String path) {
        ClassLoader loader = getClass().getClassLoader();
        URL url = loader instanceof URLClassLoader urlLoader ? urlLoader.findResource(path) : loader.getResource(path);
        if (url == null) return null;
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }
}
