// Stand-in for the PlaceholderAPI plugin (main class me.clip.placeholderapi.PlaceholderAPIPlugin, plugin name
// "PlaceholderAPI"): keeps the registered expansions. Console: /papi parse <player> <text>, /papi list, /papi reload.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInCommands;

public class PlaceholderAPIPlugin extends JavaPlugin {
    private static PlaceholderAPIPlugin instance;
    /** By lower-case identifier. */
    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    public static PlaceholderAPIPlugin getInstance() {
        return instance;
    }

    public Map<String, PlaceholderExpansion> getExpansions() {
        return expansions;
    }

    @Override
    public void onEnable() {
        instance = this;
        StandInCommands.register(this, "papi", (sender, args) -> {
            if (args.length > 0 && args[0].equalsIgnoreCase("list")) {
                return "Expansions: " + String.join(", ", expansions.keySet());
            }
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                // Like PlaceholderAPI's reload: only the expansions that persist stay registered.
                expansions.values().removeIf(expansion -> !expansion.persist());
                return "Expansions: " + String.join(", ", expansions.keySet());
            }
            if (args.length < 3 || !args[0].equalsIgnoreCase("parse")) {
                return "/papi parse <player> <text> | /papi list | /papi reload";
            }
            String text = String.join(" ", java.util.Arrays.copyOfRange(args, 2, args.length));
            return PlaceholderAPI.setPlaceholders(Bukkit.getPlayer(args[1]), text);
        });
    }

    @Override
    public void onDisable() {
        expansions.clear();
        instance = null;
    }
}
