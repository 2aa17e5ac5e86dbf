/*
 * Static helpers for the map editor that save a map through MapsManager and teleport a player to a
 * map's first arena. Both report problems to the player as translated messages instead of throwing
 * to the caller.
 */
package com.norsavo.phoenixduels.facades;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;

import org.bukkit.entity.Player;

public class MapsFacade {

    private MapsFacade() {}

    public static void saveMap(Map map, ContainerView view) {
        try {
            MapsManager mapsManager = Duels.getMapsManager();

            // An unregistered map goes through registerMap with true as its second argument; a
            // registered one is saved with saveMap.
            if (!map.isRegistered())
                mapsManager.registerMap(map, true);
            else
                mapsManager.saveMap(map);
        } catch (Exception e) {
            // Any exception from registering or saving is shown to the view's viewer rather than
            // propagated.
            Translations.error(view.getViewer(), e);
        }
    }

    /** Teleports the player to the first arena of the map. */
    public static boolean teleportToFirstArena(Player player, Map map) {
        // Checks run in order (arenas, world of the first arena, universal region); the first
        // failing one sends its message and returns false without closing the inventory.
        if (map.getArenas().isEmpty()) {
            Translations.send(player, Translations.t("errors.unknown-arena-instance"));
            return false;
        }

        VirtualArena instance = map.getArenas().get(0);

        if (instance.getReference().getWorld() == null) {
            Translations.send(player, Translations.t("editor.lists.maps.unknown-world", "%world%", instance.getReference().getWorldName()));
            return false;
        }

        if (map.getTemplate().getUniversalRegion() == null) {
            Translations.send(player, Translations.t("errors.no-region-set"));
            return false;
        }

        // Reached only when every check passed; the teleport goes through the plugin scheduler to
        // the position reference of a PhysicalArena built from the map and its first arena.
        player.closeInventory();
        Duels.getScheduler().teleport(player, new PhysicalArena(map, instance).getPositionReference());

        Translations.send(player, Translations.t("successfully-teleported"));
        return true;
    }
}
