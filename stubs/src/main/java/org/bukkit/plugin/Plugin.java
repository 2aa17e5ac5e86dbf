/* Stand-in for Bukkit's org.bukkit.plugin.Plugin. */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.TabExecutor;

/**
 * Lacks Bukkit's getConfig, saveConfig and getPluginLoader, among others.
 */
public interface Plugin extends TabExecutor {
    File getDataFolder();

    PluginDescriptionFile getDescription();

    InputStream getResource(String filename);

    Server getServer();

    boolean isEnabled();

    void onDisable();

    void onLoad();

    void onEnable();

    Logger getLogger();

    String getName();
}
