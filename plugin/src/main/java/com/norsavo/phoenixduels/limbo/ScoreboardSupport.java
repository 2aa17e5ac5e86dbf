package com.norsavo.phoenixduels.limbo;

import com.norsavo.phoenixduels.sdk.platforms.server.internal.ServerUtilities;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Bukkit scoreboards where the server allows them: Folia has no scoreboard manager for plugins.
 */
public final class ScoreboardSupport {

    private ScoreboardSupport() {
    }

    /**
     * @return a new scoreboard, or null where scoreboards cannot be made (Folia)
     */
    public static Scoreboard createScoreboard() {
        if (ServerUtilities.isFoliaServer() || Bukkit.getScoreboardManager() == null) return null;
        return Bukkit.getScoreboardManager().getNewScoreboard();
    }

    /**
     * Gives the player back the scoreboard it had, or the main one when it had none.
     */
    public static void restoreScoreboard(Player player, Scoreboard scoreboard) {
        if (ServerUtilities.isFoliaServer()) return;
        if (scoreboard == null) {
            if (Bukkit.getScoreboardManager() == null) return;
            scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        }
        player.setScoreboard(scoreboard);
    }
}
