/* Stand-in for Bukkit's org.bukkit.event.server.PluginDisableEvent: fired when a plugin is disabled. */
package org.bukkit.event.server;

import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;

public class PluginDisableEvent extends PluginEvent {
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public PluginDisableEvent(Plugin plugin) {
        super(plugin);
    }
}
