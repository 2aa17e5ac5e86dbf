// Stand-in for the ItemsAdder plugin (main class dev.lone.itemsadder.main.ItemsAdder, plugin name "ItemsAdder"):
// its items and blocks, by namespaced id ("namespace:id"), are kept in memory (standin.CustomContent) and count as
// loaded once the plugin is enabled. Console: /ia item|block|give|list ...
package dev.lone.itemsadder.main;

import org.bukkit.plugin.java.JavaPlugin;

import standin.CustomContent;

public class ItemsAdder extends JavaPlugin {
    private static final CustomContent CONTENT = new CustomContent();
    private static volatile boolean loaded;

    public static CustomContent content() {
        return CONTENT;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onEnable() {
        CONTENT.registerCommands(this, "ia");
        loaded = true;
    }

    @Override
    public void onDisable() {
        loaded = false;
    }
}
