/* Stand-in for Bukkit's org.bukkit.command.CommandMap. */
package org.bukkit.command;

import java.util.List;

/**
 * Unlike Bukkit's CommandMap, no clearCommands method is declared.
 */
public interface CommandMap {
    void registerAll(String fallbackPrefix, List<Command> commands);

    boolean register(String label, String fallbackPrefix, Command command);

    boolean register(String fallbackPrefix, Command command);

    boolean dispatch(CommandSender sender, String cmdLine) throws CommandException;

    Command getCommand(String name);

    List<String> tabComplete(CommandSender sender, String cmdLine) throws IllegalArgumentException;
}
