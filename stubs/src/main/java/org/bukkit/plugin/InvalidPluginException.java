/* Stand-in for Bukkit's org.bukkit.plugin.InvalidPluginException. */
package org.bukkit.plugin;

/**
 * Lacks Bukkit's no-argument constructor.
 */
public class InvalidPluginException extends Exception {
    public InvalidPluginException(Throwable cause) {
        super(cause);
    }

    public InvalidPluginException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidPluginException(String message) {
        super(message);
    }
}
