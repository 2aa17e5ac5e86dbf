/* Stand-in for Bukkit's org.bukkit.scoreboard.ScoreboardManager. */
package org.bukkit.scoreboard;

public interface ScoreboardManager {
    Scoreboard getMainScoreboard();
    Scoreboard getNewScoreboard();
}
