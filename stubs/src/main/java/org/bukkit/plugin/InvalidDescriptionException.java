/* Stand-in for Bukkit's org.bukkit.plugin.InvalidDescriptionException: a bad plugin.yml. */
package org.bukkit.plugin;

/**
 * Lacks Bukkit's no-argument constructor.
 */
public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(Throwable cause, String message) {
        super(message, cause);
    }

    public InvalidDescriptionException(Throwable cause) {
        super("Invalid plugin.yml", cause);
    }

    public InvalidDescriptionException(String message) {
        super(message);
    }
}
