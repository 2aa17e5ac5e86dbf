package com.norsavo.phoenixduels.lib.common.services;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.events.LegacyPlayerInteractEvent;
import com.norsavo.phoenixduels.lib.common.services.services.database.DatabaseService;
import com.norsavo.phoenixduels.lib.common.services.services.hologram.HologramService;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * The library's long-lived services. enable() starts them and their listeners; disable() stops
 * them and the shared executors. Database providers belong to whoever created them and are not
 * closed here; the NMS factory stays usable.
 */
public final class Services {

    @Getter private static DatabaseService databaseService;
    @Getter private static HologramService hologramService;
    private static InteractBridge interactBridge;

    private Services() {
    }

    public static void enable(ServerPlugin plugin) {
        databaseService = new DatabaseService();
        hologramService = new HologramService();
        interactBridge = new InteractBridge();
        Bukkit.getPluginManager().registerEvents(hologramService, plugin.getOriginal());
        Bukkit.getPluginManager().registerEvents(interactBridge, plugin.getOriginal());
    }

    public static void disable() {
        if (hologramService != null) {
            hologramService.disable();
            HandlerList.unregisterAll(hologramService);
        }
        if (interactBridge != null) HandlerList.unregisterAll(interactBridge);
        interactBridge = null;
        Utilities.shutdownExecutors();
    }

    /**
     * Fires a LegacyPlayerInteractEvent for each PlayerInteractEvent, before the other listeners
     * of the latter; cancelling the legacy event cancels the original.
     */
    public static final class InteractBridge implements Listener {

        @EventHandler(priority = EventPriority.LOWEST)
        public void onPlayerInteract(PlayerInteractEvent event) {
            LegacyPlayerInteractEvent legacy = new LegacyPlayerInteractEvent(event);
            Bukkit.getPluginManager().callEvent(legacy);
            event.setUseInteractedBlock(legacy.useInteractedBlock());
            event.setUseItemInHand(legacy.useItemInHand());
        }
    }
}
