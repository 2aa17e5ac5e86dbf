/*
 * A Bukkit Command base class. execute and tabComplete pass themselves on to onCommand and
 * onTabComplete, giving subclasses a handler shaped like Bukkit's executor interface. Helpers
 * filter completions by prefix without regard to case and list the players a sender can see.
 */
package com.norsavo.phoenixduels.lib.common.utils.plugin;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A Bukkit command whose execution goes to onCommand and completion to onTabComplete.
 */
public abstract class PhoenixCommand extends Command {

    protected final JavaPlugin plugin;

    public PhoenixCommand(JavaPlugin plugin, String name) {
        super(name);
        this.plugin = plugin;
    }

    public PhoenixCommand(ServerPlugin plugin, String name) {
        // Unwraps the ServerPlugin to its JavaPlugin and delegates to the other constructor.
        this(plugin.getOriginal(), name);
    }

    public abstract void onCommand(CommandSender sender, Command command, String label, String[] args);

    /**
     * By default it offers no suggestions and returns a new, mutable empty list.
     */
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return new ArrayList<>();
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        onCommand(sender, this, label, args);
        // This always returns true, so the command always counts as handled, whatever onCommand
        // did.
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return onTabComplete(sender, this, alias, args);
    }

    /**
     * The entries starting with the prefix, ignoring case, in their given order.
     */
    protected List<String> filter(Stream<String> entries, String prefix) {
        // The prefix is lower-cased once, so "St" matches both "steve" and "STONE".
        String lower = prefix.toLowerCase();
        return entries.filter(entry -> entry.toLowerCase().startsWith(lower)).collect(Collectors.toList());
    }

    protected List<String> filter(Collection<String> entries, String prefix) {
        return filter(entries.stream(), prefix);
    }

    /**
     * The online players the sender can see; every one for the console.
     */
    protected Collection<? extends Player> getVisiblePlayers(CommandSender sender) {
        // The console and any other non-player sender get the full online collection, unfiltered.
        if (!(sender instanceof Player)) return Bukkit.getOnlinePlayers();
        Player viewer = (Player) sender;
        // The result is a list taken at call time, not a live view.
        return Bukkit.getOnlinePlayers().stream().filter(viewer::canSee).collect(Collectors.toList());
    }
}
