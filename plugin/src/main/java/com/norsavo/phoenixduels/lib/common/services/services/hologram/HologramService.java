package com.norsavo.phoenixduels.lib.common.services.services.hologram;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Keeps the active holograms and follows their viewers: a copy is spawned when its viewer comes
 * within range (or into its world) and despawned when they leave it; viewers who quit are dropped.
 */
public class HologramService implements Listener {

    private final Set<Hologram> holograms = ConcurrentHashMap.newKeySet();

    public void addHologram(Hologram hologram) {
        this.holograms.add(hologram);
    }

    public void removeHologram(Hologram hologram) {
        this.holograms.remove(hologram);
    }

    /** Despawns and forgets every hologram. */
    public void disable() {
        for (Hologram hologram : this.holograms) hologram.despawn();
        this.holograms.clear();
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerMove(PlayerMoveEvent event) {
        this.refreshAfterMove(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        this.refreshAfterMove(event.getPlayer());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        for (Hologram hologram : this.holograms) hologram.forget(event.getPlayer());
    }

    /** The player is at the new place only once the move event is over, so the check runs next. */
    private void refreshAfterMove(Player player) {
        for (Hologram hologram : this.holograms) {
            if (hologram.isViewer(player))
                hologram.getPlugin().getScheduler().runSync(player, () -> hologram.refresh(player));
        }
    }
}
