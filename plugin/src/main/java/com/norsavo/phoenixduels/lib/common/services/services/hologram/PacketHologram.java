/*
 * Defines a hologram shown to one player: its lines can be set, and it can be spawned, moved,
 * despawned and checked for whether the player is in range to see it.
 */
package com.norsavo.phoenixduels.lib.common.services.services.hologram;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public interface PacketHologram {
    Hologram getHologram();

    Player getPlayer();

    Location getLocation();

    void setLines(String... newLines);

    void setLines(List<String> newLines);

    void spawn();

    void teleport(Location newLocation);

    void despawn();

    boolean canViewerSee();
}
