// Stand-in for EssentialsX's com.earth2me.essentials.User, its vanish and back location only. Vanishing hides the
// player from every other online player; the last location is where /back leads.
package com.earth2me.essentials;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class User {
    private final Player base;
    private volatile boolean vanished;
    private volatile Location lastLocation;

    User(Player base) {
        this.base = base;
    }

    public Player getBase() {
        return base;
    }

    public boolean isVanished() {
        return vanished;
    }

    public void setVanished(boolean vanished) {
        this.vanished = vanished;
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other != base) {
                if (vanished) {
                    other.hidePlayer(base);
                } else {
                    other.showPlayer(base);
                }
            }
        }
    }

    /** Keeps the player's current location as the back location. */
    public void setLastLocation() {
        this.lastLocation = base.getLocation();
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
