/*
 * Forwards log calls to the Java logger of the wrapped Bukkit plugin. Warn maps to WARNING and
 * error to SEVERE, and the variants that take a throwable pass it to Logger.log so the stack trace
 * is printed.
 */
package com.norsavo.phoenixduels.sdk.platforms.server.components;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes to the Bukkit plugin's logger.
 */
public class ServerLogger {
    private final ServerPlugin plugin;

    public ServerLogger(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    private Logger logger() {
        // The logger is fetched through the wrapped plugin on every call instead of being stored,
        // so it follows whatever getOriginal returns at that moment.
        return plugin.getOriginal().getLogger();
    }

    public void info(String message) {
        logger().info(message);
    }

    public void warn(String message) {
        logger().warning(message);
    }

    public void warn(String message, Throwable throwable) {
        logger().log(Level.WARNING, message, throwable);
    }

    public void error(String message) {
        logger().severe(message);
    }

    public void error(String message, Throwable throwable) {
        logger().log(Level.SEVERE, message, throwable);
    }
}
