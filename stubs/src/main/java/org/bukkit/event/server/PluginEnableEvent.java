/* Stand-in for Bukkit's org.bukkit.event.server.PluginEnableEvent: fired when a plugin is enabled. */
package org.bukkit.event.server;

import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;

public class PluginEnableEvent extends PluginEvent {
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public PluginEnableEvent(Plugin plugin) {
        super(plugin);
    }
}
