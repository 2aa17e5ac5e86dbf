/* Stand-in for Bukkit's org.bukkit.scoreboard.Objective. */
package org.bukkit.scoreboard;

import org.bukkit.OfflinePlayer;

/**
 * Lacks Bukkit's getCriteria, isModifiable, setDisplaySlot and getDisplaySlot.
 */
public interface Objective {
    String getName() throws IllegalStateException;
    String getDisplayName() throws IllegalStateException;
    void setDisplayName(String displayName) throws IllegalStateException, IllegalArgumentException;
    Scoreboard getScoreboard();
    void unregister() throws IllegalStateException;
    Score getScore(OfflinePlayer player) throws IllegalArgumentException, IllegalStateException;
    Score getScore(String entry) throws IllegalArgumentException, IllegalStateException;
}
