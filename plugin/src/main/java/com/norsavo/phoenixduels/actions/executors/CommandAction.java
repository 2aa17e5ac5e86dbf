/*
 * Runs the second argument as a command, sent either by the console or by the executing player,
 * depending on the first argument.
 */
package com.norsavo.phoenixduels.actions.executors;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionArgumentException;

import org.bukkit.Bukkit;

public class CommandAction extends Action {

    public CommandAction(String[] arguments) {
        super("COMMAND", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionArgumentException {
        // Removes one leading slash, so "/spawn" and "spawn" both become "spawn".
        String command = this.getArgument(1).startsWith("/") ? this.getArgument(1).substring(1) : this.getArgument(1);
        // Puts the executor's name in place of the literal %player% token; no other placeholders
        // are handled here.
        command = command.replace("%player%", executor.getPlayer().getName());

        // The target is matched without regard to case, so "Console" and "PLAYER" are both
        // accepted.
        switch(this.getArgument(0).toLowerCase()) {
            case "console":
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                break;
            case "player":
                // Special Patch for leave alternative commands
                if (command.equalsIgnoreCase(Duels.getConfiguration().getCommands().getLeaveAlternative())) {
                    executor.getPlayer().chat("/" + command);
                } else {
                    Bukkit.dispatchCommand(executor.getPlayer(), command);
                }
                break;
            default:
                // Any other target throws an unchecked IllegalArgumentException, not the declared
                // argument exception.
                throw new IllegalArgumentException("Unknown command target: " + this.getArgument(0));
        }
    }

    @Override
    public String getArgumentsSyntax() {
        return "<console/player> <command>";
    }

    public enum CommandType {
        CONSOLE,
        PLAYER
    }
}
