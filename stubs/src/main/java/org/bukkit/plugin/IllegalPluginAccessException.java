/* Stand-in for Bukkit's org.bukkit.plugin.IllegalPluginAccessException: e.g. a task scheduled while disabled. */
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException() {
    }

    public IllegalPluginAccessException(String msg) {
        super(msg);
    }
}
