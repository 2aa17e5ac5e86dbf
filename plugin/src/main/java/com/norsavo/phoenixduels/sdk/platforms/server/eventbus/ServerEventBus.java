/*
 * Registers listener objects with Bukkit's plugin manager under the wrapped plugin, and removes a
 * listener from every handler list it appears in.
 */
package com.norsavo.phoenixduels.sdk.platforms.server.eventbus;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import lombok.RequiredArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/**
 * Registers Bukkit listeners for the plugin.
 */
@RequiredArgsConstructor
public class ServerEventBus {
    private final ServerPlugin plugin;

    public void registerListener(Listener listener) {
        Bukkit.getPluginManager().registerEvents(listener, plugin.getOriginal());
    }

    public void unregisterListener(Listener listener) {
        // Not limited to this plugin: unregisterAll drops every handler of this listener object
        // from every event.
        HandlerList.unregisterAll(listener);
    }
}
