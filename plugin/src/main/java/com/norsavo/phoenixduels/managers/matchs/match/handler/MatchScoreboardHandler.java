/*
 * Keeps a sidebar scoreboard for each team player of an arena match. When the mode's scoreboard is
 * enabled, onCreate builds one FastBoard per team player. onTick then redraws titles every second
 * counted tick and lines every twentieth, but only while a round is in progress or in post-round,
 * and onDestroy deletes the boards. Titles and lines come from translated templates expanded with
 * a placeholder array built from match, team, opponent and metadata values plus any registered
 * custom providers. Per-player maps remember the board and text last pushed, so unchanged text is
 * not resent.
 */
package com.norsavo.phoenixduels.managers.matchs.match.handler;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.internal.ParsedTextCache;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.utility.TimeUtil;
import com.norsavo.phoenixduels.lib.fastboard.adventure.FastBoard;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.handler.placeholders.CPSPlaceholderHandler;
import com.norsavo.phoenixduels.managers.matchs.match.handler.placeholders.PingPlaceholderHandler;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.managers.modes.ArenaScoreboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class MatchScoreboardHandler extends MatchComponentHandler {
    /**
     * Receives the player whose board is being built and the list of opposite teams; the returned
     * object is stored under the provider's registered key for that build only.
     */
    @FunctionalInterface
    public interface PlaceholderProvider extends BiFunction<MatchTeamPlayer, List<MatchTeam>, Object> {
    }

    /**
     * Keyed by player UUID; filled by onCreate and addPlayer and emptied by deleteAllScoreboards.
     */
    private final Map<UUID, FastBoard> boards;
    private final Map<String, PlaceholderProvider> customPlaceholders;
    /**
     * Records which board instance the cached title and lines belong to, so a new board for the
     * same UUID fails the identity check and gets a full resend.
     */
    private final Map<UUID, FastBoard> appliedBoards = new HashMap<>();
    private final Map<UUID, String> appliedTitles = new HashMap<>();
    private final Map<UUID, List<String>> appliedLines = new HashMap<>();
    /**
     * Advances only on ticks in a round state, and drives both the update cadence and the title
     * frame index.
     */
    private int deltaTicking;

    public MatchScoreboardHandler(ArenaMatch match) {
        super(match);
        boards = new HashMap<>();
        customPlaceholders = new HashMap<>();
    }

    @Override
    public void onCreate() {
        // Returning here leaves boards empty, so the onTick and refresh loops do nothing.
        if (!match.getMode().getScoreboard().isEnabled()) {
            return;
        }

        // Removes boards and caches left from an earlier creation before new boards are made for
        // the same players.
        deleteAllScoreboards();

        for (Player player : match.getTeamsBukkitPlayers()) {
            FastBoard board;
            // A failing board constructor skips only that player; the others still get boards.
            try {
                board = new FastBoard(player);
            } catch (RuntimeException ex) {
                Duels.getLogger().error("Unable to create the match scoreboard for " + player.getName() + ", continuing the match without it", ex);
                continue;
            }

            // Title and lines are pushed before the board is stored; updateLines draws nothing for
            // a player that getTeamPlayer does not resolve.
            updateTitle(board);
            updateLines(board);

            boards.put(player.getUniqueId(), board);
        }
    }

    @Override
    public void onDestroy() {
        // Resetting the flag below makes a repeated call return here.
        if (!created) {
            return;
        }

        deleteAllScoreboards();

        created = false;
    }

    private void deleteAllScoreboards() {
        // Caches are cleared first so any board created later starts with nothing marked as
        // already sent.
        clearApplied();
        for (FastBoard board : boards.values()) {
            // Boards that are already deleted are skipped so delete is not called on them again.
            if (board.isDeleted()) {
                continue;
            }

            board.delete();
        }

        boards.clear();
    }

    @Override
    public void onDispose() {

    }

    @Override
    public void onTick() {
        // Outside these two states nothing is redrawn and deltaTicking stays frozen, so the title
        // animation pauses.
        if (!(match.getState().equals(MatchState.ROUND_IN_PROGRESS) || match.getState().equals(MatchState.POST_ROUND))) {
            return;
        }

        // With deltaTicking at 0, 2, 4 titles update, and at 0, 20, 40 lines also update; since 20
        // is even, line updates always fall on a title tick.
        if (deltaTicking % 2 == 0) {
            for (FastBoard board : boards.values()) {
                if (board.isDeleted()) {
                    continue;
                }

                updateTitle(board);

                //Seconds left update
                if (deltaTicking % 20 == 0) {
                    updateLines(board);
                }
            }
        }

        deltaTicking++;
    }

    /**
     * Unlike onTick this ignores match state and the tick counter, so it can push new values at
     * any moment.
     */
    public void refresh() {
        if (!created) {
            return;
        }

        for (FastBoard board : boards.values()) {
            if (board.isDeleted()) {
                continue;
            }

            // Update lines with fresh match data (kills, scores, etc.) while keeping current animation frame
            updateLines(board);
        }
    }

    private void updateTitle(FastBoard board) {
        if (board.isDeleted()) {
            return;
        }

        ArenaScoreboard settings = match.getMode().getScoreboard();
        // With no frames configured, the first entry of the empty-title translation is used both
        // as the signature and as the cached text.
        if (settings.getHeaderFrames().isEmpty()) {
            String emptyTitle = Translations.t("labels.empty-title")[0];
            applyTitle(board, emptyTitle, ParsedTextCache.component(emptyTitle));
            return;
        }

        // Each frame index lasts two counted ticks; with 3 frames and deltaTicking 10, (10 / 2) %
        // 3 = 2 selects the third frame.
        String rawTitle = settings.getHeaderFrames().get((deltaTicking / 2) % settings.getHeaderFrames().size());
        // A frame without '%' needs no match placeholders, so its parsed component is cached under
        // a "T|" prefixed key and the raw frame is the signature.
        if (rawTitle.indexOf('%') < 0) {
            Component staticTitle = ParsedTextCache.component("T|" + rawTitle,
                    () -> Placeholders.setPlaceholders(Translations.r(rawTitle), board.getPlayer()));
            applyTitle(board, rawTitle, staticTitle);
            return;
        }

        // Without a team player the title is translated with no match placeholders.
        MatchTeamPlayer teamPlayer = match.getTeamPlayer(board.getPlayer());
        String title = teamPlayer == null
                ? Translations.r(rawTitle)
                : Translations.r(rawTitle, buildPlaceholderArray(teamPlayer));
        title = Placeholders.setPlaceholders(title, board.getPlayer());

        // The expanded title is the signature here, so a changed value such as time left causes a
        // resend.
        applyTitle(board, title, ParsedTextCache.component(title));
    }

    private void applyTitle(FastBoard board, String signature, Component component) {
        UUID id = board.getPlayer().getUniqueId();
        // Sends nothing when the same board instance already shows this signature.
        if (appliedBoards.get(id) == board && signature.equals(appliedTitles.get(id))) {
            return;
        }
        appliedBoards.put(id, board);
        appliedTitles.put(id, signature);
        board.updateTitle(component);
    }

    private void updateLines(FastBoard board) {
        if (board.isDeleted()) {
            return;
        }

        MatchTeamPlayer teamPlayer = match.getTeamPlayer(board.getPlayer());
        // Players that getTeamPlayer does not resolve get no lines at all.
        if (teamPlayer == null) {
            return;
        }

        ArenaScoreboard settings = match.getMode().getScoreboard();
        if (settings.getLines().isEmpty()) {
            // This fallback bypasses the cache and the scheduler and is pushed on every call.
            board.updateLines(toComponents(Arrays.asList(Translations.t("labels.empty-description"))));
            return;
        }

        Object[] placeholderArray = buildPlaceholderArray(teamPlayer);

        List<String> lines = Placeholders.setPlaceholders(
                Translations.r(settings.getLines(), placeholderArray),
                board.getPlayer());

        UUID id = board.getPlayer().getUniqueId();
        // Comparing the expanded strings avoids building components when nothing changed.
        if (appliedBoards.get(id) == board && lines.equals(appliedLines.get(id))) {
            return;
        }
        appliedBoards.put(id, board);
        // A copy is cached so the stored list is separate from the one being rendered.
        appliedLines.put(id, new ArrayList<>(lines));

        List<Component> componentLines = toComponents(lines);
        // The cache is updated before this scheduled task runs, and the board is checked again
        // inside because it may be deleted before the task executes.
        Duels.getScheduler().execute(board.getPlayer().getLocation(), () -> {
            if (!board.isDeleted()) {
                board.updateLines(componentLines);
            }
        });
    }

    private List<Component> toComponents(List<String> lines) {
        return lines.stream().map(ParsedTextCache::component).collect(Collectors.toList());
    }

    /**
     * Returns a flat array alternating key and value, e.g. ["%kills%", 3, "%map%", name, ...], in
     * HashMap iteration order.
     */
    private Object[] buildPlaceholderArray(MatchTeamPlayer teamPlayer) {
        MatchTeam team = teamPlayer.getTeam();

        List<String> opponents = new ArrayList<>();
        List<MatchTeam> oppositeTeams = match.getOppositeTeams(teamPlayer.getTeam());
        List<MatchTeamPlayer> oppositePlayers = oppositeTeams
                .stream().map(MatchTeam::getPlayers)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        // The label is chosen by the count of opposing players across all opposite teams, dead
        // ones included.
        if (oppositePlayers.size() == 1) {
            opponents.add("§f" + Translations.t("labels.opponent")[0] + ":");
        } else {
            opponents.add("§f" + Translations.t("labels.opponents")[0] + ":");
        }

        // Add each opponent's health, or the dead label, and collect their pings
        List<String> opponentPings = new ArrayList<>();
        for (MatchTeamPlayer player : oppositePlayers) {
            // Health is cast to int, so 13.7 shows as 13; offline players count as dead.
            if (player.isAlive() && player.isOnline()) {
                opponents.add("§7" + player.getName() + " §a" + ((int)player.getHealth()) + "§c❤");
            } else {
                opponents.add("§7" + player.getName() + " §c" + Translations.t("labels.dead")[0].toUpperCase());
            }

            // Missing ping metadata reads as 0.
            opponentPings.add(String.valueOf(player.getMetadataOrDefault(PingPlaceholderHandler.PING_METADATA_KEY, 0).asInt()));
        }

        // With no opposing players, %opponent% and %opponent_health% become empty strings.
        MatchTeamPlayer firstOpponent = oppositePlayers.isEmpty() ? null : oppositePlayers.get(0);

        Map<String, Object> placeholderMap = new HashMap<>();

        placeholderMap.put("%time_left%", TimeUtil.formatSeconds(match.getSecondsLeft()));

        placeholderMap.put("%opponents%", opponents);
        placeholderMap.put("%opponent%",
                firstOpponent == null ? "" : firstOpponent.getName());
        placeholderMap.put("%opponent_health%",
                firstOpponent == null ? "" :
                        firstOpponent.isAlive() && firstOpponent.isOnline() ?
                                String.valueOf(((int) firstOpponent.getHealth())) :
                                Translations.t("labels.dead")[0].toUpperCase());

        placeholderMap.put("%mode%", match.getMode().getDisplayName());
        placeholderMap.put("%map%", match.getArena().getDisplayName());

        placeholderMap.put("%win_rounds%", match.getRoundsScore(team));
        placeholderMap.put("%lost_rounds%", match.getEnemyRoundsScore(team));
        placeholderMap.put("%rounds_to_win%", match.getRoundsToWin());

        placeholderMap.put("%ping%", teamPlayer.getMetadataOrDefault(PingPlaceholderHandler.PING_METADATA_KEY, 0).asInt());
        // Pings are joined in opponent order, e.g. "45/80", and are empty when there are no
        // opponents.
        placeholderMap.put("%opponent_ping%", String.join("/", opponentPings));
        placeholderMap.put("%cps%", teamPlayer.getMetadataOrDefault(CPSPlaceholderHandler.CPS_METADATA_KEY, 0).asInt());

        placeholderMap.put("%kills%", teamPlayer.getKills());
        placeholderMap.put("%deaths%", teamPlayer.getDeaths());
        placeholderMap.put("%team_kills%", team.getTotalKills());
        placeholderMap.put("%enemy_kills%", match.getEnemyKills(team));

        List<MatchTeam> allTeams = match.getTeams();
        // Teams are numbered from 1 in getTeams order, giving %team1_kills%, %team2_rounds% and so
        // on.
        for (int i = 0; i < allTeams.size(); i++) {
            MatchTeam team1 = allTeams.get(i);
            placeholderMap.put("%team" + (i + 1) + "_kills%", team1.getTotalKills());
            placeholderMap.put("%team" + (i + 1) + "_rounds%", match.getRoundsScore(team1));
            placeholderMap.put("%team" + (i + 1) + "_color%", team1.getColor().getChatColor().toString());
        }

        // Custom providers run after the built-in entries, so a custom key equal to a built-in one
        // replaces its value.
        for (Map.Entry<String, PlaceholderProvider> entry : customPlaceholders.entrySet()) {
            try {
                Object value = entry.getValue().apply(teamPlayer, oppositeTeams);
                placeholderMap.put(entry.getKey(), value);
            } catch (Exception e) {
                Duels.getLogger().warn("Error processing custom placeholder " + entry.getKey() + ": " + e.getMessage());
            }
        }

        Object[] placeholderArray = new Object[placeholderMap.size() * 2];
        int index = 0;
        for (Map.Entry<String, Object> entry : placeholderMap.entrySet()) {
            placeholderArray[index++] = entry.getKey();
            placeholderArray[index++] = entry.getValue();
        }

        return placeholderArray;
    }

    private void clearApplied() {
        appliedBoards.clear();
        appliedTitles.clear();
        appliedLines.clear();
    }

    /**
     * Works whether or not the handler is created, and clears the caches so a later board for this
     * UUID is fully redrawn.
     */
    public void removePlayer(Player player) {
        appliedBoards.remove(player.getUniqueId());
        appliedTitles.remove(player.getUniqueId());
        appliedLines.remove(player.getUniqueId());
        FastBoard board = boards.remove(player.getUniqueId());
        if (board != null) {
            board.delete();
        }
    }

    public void addPlayer(Player player) {
        // Only acts after onCreate has run on an enabled scoreboard.
        if (!created || !match.getMode().getScoreboard().isEnabled()) {
            return;
        }

        // Drop any stale board first so the player never sees a duplicated scoreboard
        removePlayer(player);

        FastBoard board;
        try {
            board = new FastBoard(player);
        } catch (RuntimeException ex) {
            Duels.getLogger().error("Unable to create the match scoreboard for "
                    + player.getName() + " after reconnecting, continuing the match without it", ex);
            return;
        }

        updateTitle(board);
        updateLines(board);

        boards.put(player.getUniqueId(), board);
    }

    /**
     * The key is matched verbatim like the built-in keys, e.g. "%streak%"; registering an existing
     * key replaces its provider, effective from the next build.
     */
    public void registerPlaceholder(String placeholder, PlaceholderProvider provider) {
        customPlaceholders.put(placeholder, provider);
    }

    /**
     * Removes the key from later builds; text already shown stays until the next update.
     */
    public void unregisterPlaceholder(String placeholder) {
        customPlaceholders.remove(placeholder);
    }
}
