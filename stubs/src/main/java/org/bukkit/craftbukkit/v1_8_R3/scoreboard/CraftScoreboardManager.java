/* Stand-in for CraftBukkit's CraftScoreboardManager: the server's main scoreboard and new scoreboards for plugins. */
package org.bukkit.craftbukkit.v1_8_R3.scoreboard;

import org.bukkit.scoreboard.ScoreboardManager;

public final class CraftScoreboardManager implements ScoreboardManager {
    private final CraftScoreboard mainScoreboard = new CraftScoreboard();

    @Override public CraftScoreboard getMainScoreboard() { return mainScoreboard; }
    @Override public CraftScoreboard getNewScoreboard() { return new CraftScoreboard(); }
}
