/* Stand-in for Bukkit's org.bukkit.scoreboard.Score. */
package org.bukkit.scoreboard;

import org.bukkit.OfflinePlayer;

/**
 * Lacks Bukkit's isScoreSet.
 */
public interface Score {
    OfflinePlayer getPlayer();
    String getEntry();
    Objective getObjective();
    int getScore() throws IllegalStateException;
    void setScore(int score) throws IllegalStateException;
    Scoreboard getScoreboard();
}
