/*
 * Keeps each command with its enabled flag and mirrors the enabled ones into Bukkit's command map,
 * which it reaches by reflection with a fallback that reads a field. The loaded flag decides
 * whether registerCommand adds a command to the map at once. Unload takes every command out of the
 * map but keeps it registered, so a later load maps the enabled ones again.
 */
package com.norsavo.phoenixduels.sdk.platforms.server.commands;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginIdentifiableCommand;
import org.bukkit.plugin.Plugin;

/**
 * Puts the plugin's {@link ServerCommand}s into the server's command map, under their name and
 * under "plugin:name". Enabled commands enter the map when the manager loads, and at once when
 * registered after that; disabled ones are kept but never enter it.
 */
public class ServerCommandManager {
    private final ServerPlugin plugin;
    /** Every registered command, with whether it is enabled. */
    private final Map<ServerCommand, Boolean> commands = new LinkedHashMap<>();
    private boolean loaded;

    public ServerCommandManager(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    public void init() {
        // Nothing is registered here; a missing map is only reported once, up front.
        if (getCommandMap() == null) plugin.getLogger().error("The server's command map cannot be reached; commands will not register");
    }

    public void load() {
        loaded = true;
        commands.forEach((command, enabled) -> {
            // The null check skips commands that are already mapped, so calling load twice does
            // not register a command twice.
            if (enabled && command.getRegisteredCommand() == null) addToMap(command);
        });
    }

    public void unload() {
        // removeFromMap returns early for commands without a wrapper, so disabled commands pass
        // through without effect.
        commands.keySet().forEach(this::removeFromMap);
        loaded = false;
    }

    public void reload() {
        unload();
        load();
    }

    public void registerCommand(ServerCommand command, boolean enabled) {
        commands.put(command, enabled);
        // A command registered before load waits for load; one registered afterwards goes into the
        // map at once if it is enabled.
        if (enabled && loaded && command.getRegisteredCommand() == null) addToMap(command);
    }

    /** Takes the command out of the server's map and forgets it. */
    public void unregisterCommand(ServerCommand command) {
        // The command leaves the server map before it is forgotten, because unload only walks the
        // commands still held here.
        removeFromMap(command);
        commands.remove(command);
    }

    public Collection<ServerCommand> getRegisteredCommands() {
        return new ArrayList<>(commands.keySet());
    }

    /** The server's live map of known commands by label, or null when it cannot be reached. */
    @SuppressWarnings("unchecked")
    public Map<String, Command> getBukkitKnownCommands() {
        CommandMap map = getCommandMap();
        if (map == null) return null;
        try {
            // Tries a public getKnownCommands method first. When that method is absent or returns
            // a non-Map, it falls back to the knownCommands field, searched up the class
            // hierarchy.
            return (Map<String, Command>) map.getClass().getMethod("getKnownCommands").invoke(map);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Object known = readField(map, "knownCommands");
            return known instanceof Map ? (Map<String, Command>) known : null;
        }
    }

    private void addToMap(ServerCommand command) {
        CommandMap map = getCommandMap();
        if (map == null) {
            plugin.getLogger().error("Cannot register the command /" + command.getName() + ": no command map");
            return;
        }
        BukkitCommand bukkitCommand = new BukkitCommand(command);
        // The lowercased plugin name is the fallback prefix, so a plugin named MyPlugin with a
        // command duel also gets the label myplugin:duel.
        map.register(plugin.getName().toLowerCase(Locale.ROOT), bukkitCommand);
        // Recording the wrapper marks the command as mapped; load and registerCommand test this
        // for null.
        command.setRegisteredCommand(bukkitCommand);
    }

    private void removeFromMap(ServerCommand command) {
        Command registered = command.getRegisteredCommand();
        if (registered == null) return;
        // The wrapper is cleared first, so the command counts as unmapped even if the map cannot
        // be reached below.
        command.setRegisteredCommand(null);
        Map<String, Command> known = getBukkitKnownCommands();
        // Removing by identity across all labels takes out both the plain name and the prefixed
        // label, and leaves another plugin's command under the same name alone.
        if (known != null) known.values().removeIf(existing -> existing == registered);
        CommandMap map = getCommandMap();
        if (map != null) registered.unregister(map);
    }

    private static CommandMap getCommandMap() {
        Server server = Bukkit.getServer();
        try {
            // The method is looked up on the runtime server class; when that fails, the commandMap
            // field is read instead, and anything that is not a CommandMap yields null.
            return (CommandMap) server.getClass().getMethod("getCommandMap").invoke(server);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Object map = readField(server, "commandMap");
            return map instanceof CommandMap ? (CommandMap) map : null;
        }
    }

    private static Object readField(Object target, String name) {
        // Walks from the runtime class up through its superclasses, since the field may be
        // declared on a parent class.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            } catch (ReflectiveOperationException | RuntimeException e) {
                // Any other failure, such as a refused setAccessible, gives null without searching
                // further.
                return null;
            }
        }
        return null;
    }

    /** The Bukkit side of a {@link ServerCommand}: the server dispatches to it. */
    private final class BukkitCommand extends Command implements PluginIdentifiableCommand {
        private final ServerCommand command;

        private BukkitCommand(ServerCommand command) {
            super(command.getName());
            this.command = command;
        }

        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
            return command.execute(ServerCommandManager.this, sender, label, args);
        }

        @Override
        public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
            List<String> completions = command.tabComplete(ServerCommandManager.this, sender, alias, args);
            // A null from the ServerCommand becomes an empty list, so Bukkit never receives null.
            return completions == null ? new ArrayList<>() : completions;
        }

        @Override
        public Plugin getPlugin() {
            return plugin.getOriginal();
        }
    }
}
