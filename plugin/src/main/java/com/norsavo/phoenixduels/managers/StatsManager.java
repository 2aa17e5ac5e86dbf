package com.norsavo.phoenixduels.managers;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.events.MatchEndEvent;
import com.norsavo.phoenixduels.api.events.MatchPlayerDeathEvent;
import com.norsavo.phoenixduels.api.events.MatchPlayerKillEvent;
import com.norsavo.phoenixduels.api.events.PlayerGlobalEloChangeEvent;
import com.norsavo.phoenixduels.configurations.EloRankingConfiguration;
import com.norsavo.phoenixduels.internal.ranking.GlobalRatingCalculator;
import com.norsavo.phoenixduels.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.managers.players.history.HistoryRecordDatabaseModel;
import com.norsavo.phoenixduels.managers.stats.PlayerStats;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Player stats and leaderboards, summed from the match history, and the writer of every finished
 * match: its history rows, the streaks, the unranked wins and the ranked ratings.
 * <p>
 * Stats are cached per player and match type and re-read in the background once they are older
 * than the stats update interval; leaderboards likewise after the leaderboard fetch interval.
 */
public class StatsManager implements Listener {

    @Getter
    private final PhoenixDuels plugin;
    private final Map<UUID, Map<PlayerStats.MatchType, PlayerStats>> stats = new ConcurrentHashMap<>();
    private final Map<String, Leaderboard> leaderboards = new ConcurrentHashMap<>();

    public StatsManager(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() {
        plugin.getEventBus().registerListener(this);
    }

    public void unload() {
        plugin.getEventBus().unregisterListener(this);
        stats.clear();
        leaderboards.clear();
    }

    /**
     * The cached totals over all time. A new entry is read before it is returned; an outdated one
     * is re-read in the background.
     */
    public PlayerStats getPlayerStats(UUID uniqueId, PlayerStats.MatchType type) {
        PlayerStats cached = stats.computeIfAbsent(uniqueId, id -> Collections.synchronizedMap(new EnumMap<>(PlayerStats.MatchType.class)))
                .computeIfAbsent(type, t -> read(new PlayerStats(uniqueId, nameOf(uniqueId), Period.ALL, t)));
        long now = System.currentTimeMillis();
        if (now - cached.getUpdatedAt() >= TimeUnit.SECONDS.toMillis(Duels.getConfiguration().getStatsUpdateInternal())) {
            // Set before the read starts, so one read runs at a time.
            cached.setUpdatedAt(now);
            Utilities.getAsyncService().execute(() -> read(cached));
        }
        return cached;
    }

    /** Reads the totals now; a failed read is logged and leaves them as they were. */
    private PlayerStats read(PlayerStats playerStats) {
        try {
            updateStatsNow(playerStats);
        } catch (SQLException e) {
            Duels.getLogger().error("Could not read the stats of " + playerStats.getUniqueId(), e);
        }
        return playerStats;
    }

    private static String nameOf(UUID uniqueId) {
        PlayerData data = Duels.getPlayersManager().getPlayers().get(uniqueId);
        return data != null ? data.getName() : Bukkit.getOfflinePlayer(uniqueId).getName();
    }

    /**
     * Reads the totals of the stats' player, match type and period from the history. Blocks on the
     * database.
     */
    public void updateStatsNow(PlayerStats playerStats) throws SQLException {
        DatabaseProvider provider = Duels.getDatabaseProvider();
        String sql = "SELECT " + totals(provider) + " FROM " + table(provider)
                + " WHERE " + provider.quote("UniqueId") + " = ? AND " + provider.quote("MatchType") + " = ? AND "
                + provider.quote("CreatedAt") + " >= ?";
        try (Connection connection = provider.getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            int index = bindResults(statement);
            statement.setString(index++, playerStats.getUniqueId().toString());
            statement.setString(index++, matchTypeColumn(playerStats.getType()));
            statement.setLong(index, playerStats.getPeriod().since());
            try (ResultSet result = statement.executeQuery()) {
                if (result.next()) readTotals(result, playerStats);
            }
        }
        playerStats.setUpdatedAt(System.currentTimeMillis());
    }

    /**
     * Every player's totals for a match type over a period, most wins first. The first call
     * starts the read; later calls get the last list read, and start a new read in the background
     * once it is older than the leaderboard fetch interval.
     */
    public CompletableFuture<List<PlayerStats>> getLeaderboard(Period period, PlayerStats.MatchType type) {
        Leaderboard board = leaderboards.computeIfAbsent(period + ":" + type, key -> new Leaderboard());
        long now = System.currentTimeMillis();
        synchronized (board) {
            boolean outdated = now - board.fetchedAt >= TimeUnit.SECONDS.toMillis(Duels.getConfiguration().getLeaderboardFetchInterval());
            if (board.current == null || outdated && !board.refreshing) {
                board.fetchedAt = now;
                CompletableFuture<List<PlayerStats>> next = CompletableFuture.supplyAsync(() -> {
                    try {
                        return fetchLeaderboard(period, type);
                    } catch (SQLException e) {
                        Duels.getLogger().error("Could not read the " + type + " leaderboard", e);
                        throw new CompletionException(e);
                    }
                }, Utilities.getAsyncService());
                if (board.current == null) {
                    board.current = next;
                } else {
                    board.refreshing = true;
                    next.whenComplete((rows, failure) -> {
                        synchronized (board) {
                            if (failure == null) board.current = next;
                            board.refreshing = false;
                        }
                    });
                }
            }
            return board.current;
        }
    }

    private List<PlayerStats> fetchLeaderboard(Period period, PlayerStats.MatchType type) throws SQLException {
        DatabaseProvider provider = Duels.getDatabaseProvider();
        String uniqueId = provider.quote("UniqueId");
        String sql = "SELECT " + totals(provider) + ", " + uniqueId + ", MAX(" + provider.quote("PlayerName") + ") FROM " + table(provider)
                + " WHERE " + provider.quote("MatchType") + " = ? AND " + provider.quote("CreatedAt") + " >= ?"
                + " GROUP BY " + uniqueId + " ORDER BY 1 DESC";
        List<PlayerStats> rows = new ArrayList<>();
        try (Connection connection = provider.getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            int index = bindResults(statement);
            statement.setString(index++, matchTypeColumn(type));
            statement.setLong(index, period.since());
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    PlayerStats row = new PlayerStats(UUID.fromString(result.getString(6)), result.getString(7), period, type);
                    readTotals(result, row);
                    row.setUpdatedAt(System.currentTimeMillis());
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static String table(DatabaseProvider provider) {
        return provider.quote(Duels.getPlayersManager().getHistoryRepository().getTableName());
    }

    /** Columns 1 to 5: wins, losses, draws, kills, deaths. The three result codes are bound first. */
    private static String totals(DatabaseProvider provider) {
        String result = provider.quote("Result");
        return "SUM(CASE WHEN " + result + " = ? THEN 1 ELSE 0 END), SUM(CASE WHEN " + result + " = ? THEN 1 ELSE 0 END), "
                + "SUM(CASE WHEN " + result + " = ? THEN 1 ELSE 0 END), SUM(" + provider.quote("Kills") + "), SUM(" + provider.quote("Deaths") + ")";
    }

    private static void readTotals(ResultSet result, PlayerStats stats) throws SQLException {
        stats.setTotalWins(result.getInt(1));
        stats.setTotalLosses(result.getInt(2));
        stats.setTotalDraws(result.getInt(3));
        stats.setTotalKills(result.getInt(4));
        stats.setTotalDeaths(result.getInt(5));
    }

    private static int bindResults(PreparedStatement statement) throws SQLException {
        statement.setInt(1, HistoryRecordDatabaseModel.RESULT_WIN);
        statement.setInt(2, HistoryRecordDatabaseModel.RESULT_LOSS);
        statement.setInt(3, HistoryRecordDatabaseModel.RESULT_DRAW);
        return 4;
    }

    private static String matchTypeColumn(PlayerStats.MatchType type) {
        return type.name().toLowerCase(Locale.ROOT);
    }

    @EventHandler
    protected void onPlayerQuit(PlayerQuitEvent event) {
        stats.remove(event.getPlayer().getUniqueId());
    }

    /**
     * A death ends the victim's kill streak and extends its death streak.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    protected void onMatchPlayerDeath(MatchPlayerDeathEvent event) {
        ArenaMatch match = (ArenaMatch) event.getMatch();
        PlayerData data = Duels.getPlayersManager().getPlayers().get(event.getPlayer().getUniqueId());
        if (data == null) return;
        PlayerStats.MatchType type = typeOf(match);
        data.getPlayerHolder().setKillStreak(type, 0);
        data.getPlayerHolder().setDeathStreak(type, data.getPlayerHolder().getDeathStreak(type) + 1);
    }

    /**
     * A kill extends the killer's kill streak and ends its death streak.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    protected void onMatchPlayerKill(MatchPlayerKillEvent event) {
        ArenaMatch match = (ArenaMatch) event.getMatch();
        PlayerData data = Duels.getPlayersManager().getPlayers().get(event.getKiller().getUniqueId());
        if (data == null) return;
        PlayerStats.MatchType type = typeOf(match);
        data.getPlayerHolder().setDeathStreak(type, 0);
        data.getPlayerHolder().setKillStreak(type, data.getPlayerHolder().getKillStreak(type) + 1);
    }

    /**
     * Records the finished match for every team player, whether still connected or not. Runs before
     * PlayersListener drops the data of players who quit (MONITOR). A match without a winner that
     * had no drawn round was aborted and is not recorded.
     */
    @EventHandler
    protected void onMatchEnd(MatchEndEvent event) {
        ArenaMatch match = (ArenaMatch) event.getMatch();
        MatchTeam winner = match.getWinnerTeam();
        if (winner == null && match.getDrawnRounds() == 0)
            return;

        PlayerStats.MatchType type = typeOf(match);
        String modeId = match.getMode().getIdentifier();
        Map<MatchTeam, Double> ratings = type == PlayerStats.MatchType.RANKED ? teamRatings(match, modeId) : null;
        long now = System.currentTimeMillis();

        for (MatchTeam team : match.getTeams()) {
            int result = winner == null ? HistoryRecordDatabaseModel.RESULT_DRAW
                    : team.equals(winner) ? HistoryRecordDatabaseModel.RESULT_WIN : HistoryRecordDatabaseModel.RESULT_LOSS;
            for (MatchTeamPlayer player : team.getPlayers()) {
                Duels.getPlayersManager().getHistoryRepository().insertLater(new HistoryRecordDatabaseModel(-1,
                        player.getUniqueId().toString(), player.getName(), modeId, match.getArena().getIdentifier(),
                        matchTypeColumn(type), player.getKills(), player.getDeaths(), result, now));

                PlayerData data = Duels.getPlayersManager().getPlayers().get(player.getUniqueId());
                if (data == null) continue;
                recordResult(data, type, result);
                if (ratings != null)
                    updateRating(data, modeId, ratings.get(team), opponentsRating(ratings, team), result);
                Duels.getPlayersManager().savePlayerData(data);
            }
        }

        // The next read of these players' stats sees the new rows.
        for (MatchTeam team : match.getTeams())
            for (MatchTeamPlayer player : team.getPlayers()) {
                Map<PlayerStats.MatchType, PlayerStats> cached = stats.get(player.getUniqueId());
                PlayerStats entry = cached == null ? null : cached.get(type);
                if (entry != null) entry.setUpdatedAt(0);
            }
    }

    private static PlayerStats.MatchType typeOf(ArenaMatch match) {
        return PlayerStats.MatchType.valueOf(match.getSettings().getProfileType().name());
    }

    private static void recordResult(PlayerData data, PlayerStats.MatchType type, int result) {
        PlayerData.PlayerHolder holder = data.getPlayerHolder();
        if (result == HistoryRecordDatabaseModel.RESULT_WIN) {
            holder.setWinStreak(type, holder.getWinStreak(type) + 1);
            holder.setLostStreak(type, 0);
            if (type == PlayerStats.MatchType.UNRANKED)
                data.setUnrankedWins(data.getUnrankedWins() + 1);
        } else if (result == HistoryRecordDatabaseModel.RESULT_LOSS) {
            holder.setLostStreak(type, holder.getLostStreak(type) + 1);
            holder.setWinStreak(type, 0);
        } else {
            holder.setWinStreak(type, 0);
            holder.setLostStreak(type, 0);
        }
    }

    /**
     * Each team's average rating in the mode before the match; players without a rating count
     * with the default.
     */
    private static Map<MatchTeam, Double> teamRatings(ArenaMatch match, String modeId) {
        int defaultRating = Duels.getEloRanking().getDefaultRating();
        Map<MatchTeam, Double> ratings = new HashMap<>();
        for (MatchTeam team : match.getTeams()) {
            double sum = 0;
            for (MatchTeamPlayer player : team.getPlayers()) {
                PlayerData data = Duels.getPlayersManager().getPlayers().get(player.getUniqueId());
                sum += data == null ? defaultRating : data.getRankingScore(modeId, defaultRating);
            }
            ratings.put(team, team.getPlayers().isEmpty() ? defaultRating : sum / team.getPlayers().size());
        }
        return ratings;
    }

    private static double opponentsRating(Map<MatchTeam, Double> ratings, MatchTeam team) {
        double sum = 0;
        int count = 0;
        for (Map.Entry<MatchTeam, Double> entry : ratings.entrySet())
            if (!entry.getKey().equals(team)) {
                sum += entry.getValue();
                count++;
            }
        return count == 0 ? ratings.get(team) : sum / count;
    }

    /**
     * Elo: the player's rating moves by K times the difference between the result (1 win, 0.5
     * draw, 0 loss) and the result expected from the team ratings, kept within the configured
     * bounds. Fires PlayerGlobalEloChangeEvent with the global rating before and after.
     */
    private static void updateRating(PlayerData data, String modeId, double teamRating, double opponentsRating, int result) {
        EloRankingConfiguration elo = Duels.getEloRanking();
        double expected = 1D / (1D + Math.pow(10D, (opponentsRating - teamRating) / 400D));
        double score = result == HistoryRecordDatabaseModel.RESULT_WIN ? 1D : result == HistoryRecordDatabaseModel.RESULT_LOSS ? 0D : 0.5D;
        int current = data.getRankingScore(modeId, elo.getDefaultRating());
        int updated = (int) Math.round(current + elo.getKFactor() * (score - expected));
        updated = Math.max(elo.getMinRating(), Math.min(elo.getMaxRating(), updated));

        GlobalRatingCalculator calculator = new GlobalRatingCalculator(Duels.getModesManager());
        int oldGlobal = calculator.calculate(data.getRankingScores());
        data.setRankingScore(modeId, updated);
        int newGlobal = calculator.calculate(data.getRankingScores());

        Player online = Bukkit.getPlayer(data.getUniqueId());
        OfflinePlayer player = online != null ? online : Bukkit.getOfflinePlayer(data.getUniqueId());
        Bukkit.getPluginManager().callEvent(new PlayerGlobalEloChangeEvent(player, oldGlobal, newGlobal));
    }

    /**
     * How far back stats and leaderboards look.
     */
    public enum Period {
        ALL(0),
        MONTHLY(30),
        WEEKLY(7),
        DAILY(1);

        private final int days;

        Period(int days) {
            this.days = days;
        }

        /**
         * The oldest match time (epoch milliseconds) the period covers; 0 for all time.
         */
        public long since() {
            return days == 0 ? 0L : System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        }
    }

    /**
     * The last list read for one period and match type, and whether a newer one is being read.
     */
    private static final class Leaderboard {
        private CompletableFuture<List<PlayerStats>> current;
        private long fetchedAt;
        private boolean refreshing;
    }
}
