/*
 * Lowercases the requested key and answers in stages: in_match from the match lookup table for any
 * player, elo and the streaks from the cached data of online players, and the totals from the
 * stats manager, which also works for offline players. Other keys are split at the first
 * underscore into a match type and a figure, so "Ranked_Win_Streak" becomes type RANKED and figure
 * "win_streak". Any key that cannot be resolved answers null.
 */
package com.norsavo.phoenixduels.limbo.hooks.expansions;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.ranking.GlobalRatingCalculator;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.managers.stats.PlayerStats;
import com.norsavo.phoenixduels.sdk.hooks.placeholderapi.expansions.PlaceholderRequester;

import java.util.Locale;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * The plugin's PlaceholderAPI placeholders, the same figures the stats menu shows:
 * <ul>
 *   <li>{@code <type>_<total>}: type is challenge, unranked or ranked; total is wins, losses,
 *   draws, kills or deaths;</li>
 *   <li>{@code <type>_<streak>}: win_streak, loss_streak, kill_streak or death_streak (online
 *   players);</li>
 *   <li>{@code elo}: the global rating (online players);</li>
 *   <li>{@code in_match}: whether the player plays or watches a match.</li>
 * </ul>
 */
public class PlaceholdersExpansion implements PlaceholderRequester {

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Null player or params answer null rather than throwing.
        if (player == null || params == null) return null;
        String key = params.toLowerCase(Locale.ROOT);
        if (key.equals("in_match")) {
            synchronized (ArenaMatch.PLAYER_LOOKUP_TABLE) {
                // Answers "true" or "false", read under the lock that guards the table.
                return String.valueOf(ArenaMatch.PLAYER_LOOKUP_TABLE.containsKey(player.getUniqueId()));
            }
        }
        // An offline player gets no data, so elo and all streak placeholders answer null for them.
        PlayerData data = player instanceof Player online ? Duels.getPlayersManager().getCachedDataNow(online) : null;
        if (key.equals("elo")) {
            // A new calculator is built on each request from the modes manager and fed the
            // player's ranking scores.
            return data == null ? null : String.valueOf(new GlobalRatingCalculator(Duels.getModesManager()).calculate(data.getRankingScores()));
        }

        // Only the first underscore splits, so the figure keeps its own underscores.
        int split = key.indexOf('_');
        if (split < 0) return null;
        PlayerStats.MatchType type;
        try {
            // An unknown prefix such as "foo_wins" makes valueOf throw, and the key answers null.
            type = PlayerStats.MatchType.valueOf(key.substring(0, split).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
        String figure = key.substring(split + 1);
        // The streak figures need online data; any other figure falls through to the totals below.
        switch (figure) {
            case "win_streak":
                return data == null ? null : String.valueOf(data.getPlayerHolder().getWinStreak(type));
            case "loss_streak":
                return data == null ? null : String.valueOf(data.getPlayerHolder().getLostStreak(type));
            case "kill_streak":
                return data == null ? null : String.valueOf(data.getPlayerHolder().getKillStreak(type));
            case "death_streak":
                return data == null ? null : String.valueOf(data.getPlayerHolder().getDeathStreak(type));
            default:
                break;
        }
        PlayerStats stats = Duels.getStatsManager().getPlayerStats(player.getUniqueId(), type);
        // No stats for this player and type answer null.
        if (stats == null) return null;
        switch (figure) {
            case "wins":
                return String.valueOf(stats.getTotalWins());
            case "losses":
                return String.valueOf(stats.getTotalLosses());
            case "draws":
                return String.valueOf(stats.getTotalDraws());
            case "kills":
                return String.valueOf(stats.getTotalKills());
            case "deaths":
                return String.valueOf(stats.getTotalDeaths());
            default:
                // A figure matching neither switch, such as "ranked_score", answers null.
                return null;
        }
    }
}
