/* Stand-in for Bukkit's org.bukkit.command.CommandException: a command failed while running. */
package org.bukkit.command;

public class CommandException extends RuntimeException {
    public CommandException() {
    }

    public CommandException(String msg) {
        super(msg);
    }

    public CommandException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
