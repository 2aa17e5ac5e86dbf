/* Stand-in for Bukkit's org.bukkit.OfflinePlayer (a player known by id, online or not). */
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.permissions.ServerOperator;

public interface OfflinePlayer extends ServerOperator {
    boolean isOnline();
    String getName();
    UUID getUniqueId();
    Player getPlayer();
    long getFirstPlayed();
    long getLastPlayed();
    boolean hasPlayedBefore();
}
