/*
 * Runs one duel between two or more teams on copies of an arena and a mode. The constructor
 * validates the setup and builds the teams, the per-match handlers, the rule listeners and an
 * optional regeneration schematic. start() publishes the players to the shared static lookup and
 * teleports them in. Once any inventory caching finishes, it registers handlers and listeners and
 * enters ROUND_START. After that, tick() drives every handler and then the current phase, while
 * deaths, leaves and forceWin update round scores and move the phase on through changeState.
 * stop() ends the match only once, switching to FINISHED and removing connected players from the
 * shared lookup, and regenArena pastes the saved arena back.
 */
package com.norsavo.phoenixduels.managers.matchs.match;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.api.events.MatchPhaseStartEvent;
import com.norsavo.phoenixduels.api.events.MatchPlayerDeathEvent;
import com.norsavo.phoenixduels.api.events.MatchPlayerKillEvent;
import com.norsavo.phoenixduels.api.events.MatchPlayerLeaveEvent;
import com.norsavo.phoenixduels.api.events.MatchPreEndEvent;
import com.norsavo.phoenixduels.api.events.MatchPreStartEvent;
import com.norsavo.phoenixduels.api.events.MatchSpectatorJoinEvent;
import com.norsavo.phoenixduels.api.events.MatchSpectatorLeaveEvent;
import com.norsavo.phoenixduels.api.events.MatchStartEvent;
import com.norsavo.phoenixduels.api.match.Match;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.internal.CageProvider;
import com.norsavo.phoenixduels.internal.DefaultCageProvider;
import com.norsavo.phoenixduels.internal.LocationUtil;
import com.norsavo.phoenixduels.internal.PlayerDatabaseService;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixduels.internal.PlayerInventoryUtil;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.schematic.ArenaSchematic;
import com.norsavo.phoenixduels.managers.maps.schematic.InternalArenaSchematic;
import com.norsavo.phoenixduels.managers.maps.schematic.WorldEditArenaSchematic;
import com.norsavo.phoenixduels.managers.maps.team.ArenaTeam;
import com.norsavo.phoenixduels.managers.matchs.match.handler.MatchEntityCollectorHandler;
import com.norsavo.phoenixduels.managers.matchs.match.handler.MatchNametagHandler;
import com.norsavo.phoenixduels.managers.matchs.match.handler.MatchRegionHandler;
import com.norsavo.phoenixduels.managers.matchs.match.handler.MatchScoreboardHandler;
import com.norsavo.phoenixduels.managers.matchs.match.handler.MatchSpectatorHandler;
import com.norsavo.phoenixduels.managers.matchs.match.handler.placeholders.CPSPlaceholderHandler;
import com.norsavo.phoenixduels.managers.matchs.match.handler.placeholders.PingPlaceholderHandler;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchComponentHandler;
import com.norsavo.phoenixduels.managers.matchs.match.phases.AbstractMatchPhase;
import com.norsavo.phoenixduels.managers.matchs.match.phases.FinishedMatchPhase;
import com.norsavo.phoenixduels.managers.matchs.match.phases.PostRoundMatchPhase;
import com.norsavo.phoenixduels.managers.matchs.match.phases.RoundEndMatchPhase;
import com.norsavo.phoenixduels.managers.matchs.match.phases.RoundInProgressMatchPhase;
import com.norsavo.phoenixduels.managers.matchs.match.phases.RoundStartMatchPhase;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchGuestPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;
import com.norsavo.phoenixduels.sdk.api.exceptions.NotImplementedException;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Listener;
import org.bukkit.util.Vector;

/**
 * Lombok builds a getter for every field here, including the mutable maps and lists, so callers
 * get the live collections and not copies.
 */
@Getter
public class ArenaMatch implements Match {

    /**
     * Map shared by every running match, keyed by player UUID. Every write to it in this class
     * happens inside synchronized on the map itself, so other code that touches it should lock the
     * same monitor.
     */
    public static final Map<UUID, MatchAbstractPlayer> PLAYER_LOOKUP_TABLE = new HashMap<>();

    private final PhysicalArena arena;
    private final Mode mode;
    private final MatchSettings settings;
    /**
     * Per-match table: team players are added at construction and guest spectators by
     * joinSpectator. Its entries only reach the static table when start() runs.
     */
    private final Map<UUID, MatchAbstractPlayer> playersLookupTable;
    private final List<MatchTeam> teams;
    /**
     * Stays null until the first changeState; every transition replaces it with a freshly built
     * phase object.
     */
    @Setter
    private AbstractMatchPhase phase;
    @Setter
    private MatchTeam winnerTeam;

    /**
     * A LinkedHashMap, so create() and tick() reach the handlers in the order the constructor
     * inserts them. Keying by class lets the typed getters at the end cast the lookup result.
     */
    @Setter
    private Map<Class<? extends MatchComponentHandler>, MatchComponentHandler> handlers = new LinkedHashMap<>();
    /**
     * Built in the constructor from the mode's rules, but put on the event bus only by
     * registerComponents when the match starts.
     */
    private final List<Rule.ArenaRuleListener> rulesListener = new ArrayList<>();

    @Setter
    private ArenaSchematic schematic;
    @Setter
    private CageProvider cageProvider;
    @Setter
    private int currentRound = 1;
    /**
     * A team that has not yet won a round has no entry; getRoundsScore turns a missing entry into
     * 0.
     */
    @Setter
    private Map<MatchTeam, Integer> roundsScore;
    /**
     * Set to true only when the constructor managed to build a schematic; regenArena does nothing
     * while it is false.
     */
    @Setter
    private boolean willRegenerate;

    @Setter
    private boolean postRoundRegeneration;
    @Setter
    private boolean preMatchRegeneration;

    /**
     * Starts true, so regenArena pastes nothing until this is set to false. regenArena sets it
     * back to true before pasting, which gives one paste per clearing.
     */
    @Setter
    private boolean arenaAlreadyCleared = true;

    @Setter
    private long startMillis = -1;
    @Setter
    private boolean started;
    @Setter
    private boolean stopped;
    /**
     * Set by stop() and by forceWin once the match is decided. While true, deaths and leaves no
     * longer drop inventories and death no longer triggers a winner check.
     */
    @Setter
    private boolean ended;
    /**
     * Each drawn round lowers the wins that getRoundsToWin reports as still needed.
     */
    @Setter
    private int drawnRounds;


    private final Map<UUID, MatchRecap> finalRecaps;
    @Setter
    private String replayName;

    /**
     * Every Validate check runs before any handler, team or listener is created, so an invalid
     * setup fails before the match holds any resources.
     */
    public ArenaMatch(PhysicalArena arena, Mode mode, MatchSettings settings, List<List<Player>> players) throws IllegalArgumentException, IllegalStateException {
        this.playersLookupTable = new HashMap<>();
        this.teams = new ArrayList<>();
        this.roundsScore = new HashMap<>();
        this.cageProvider = new DefaultCageProvider();
        this.finalRecaps = new HashMap<>();

        // The match keeps clones of arena and mode, and the later reads through this.arena and
        // this.mode use those clones.
        this.arena = arena.clone();
        this.mode = mode.clone();
        this.settings = settings;
        this.postRoundRegeneration = this.arena.getMap().isPostRoundRegeneration();
        this.preMatchRegeneration = this.arena.getMap().isPreMatchRegeneration();

        // Example: a mode whose allowed player types do not include the requested player mode is
        // rejected with that mode's lowercased name in the message.
        Validate.isTrue(mode.getAllowedPlayerType().contains(settings.getPlayerMode()), "Arena Mode don't allow " + settings.getPlayerMode().name().toLowerCase() + " match");
        // Each team needs its own TeamColor constant, so three player lists need at least three
        // enum values; fewer than two lists are rejected as well.
        Validate.isTrue(players.size() <= TeamColor.values().length, "No enough team colors for \"" + players.size() + "\" teams.");
        Validate.isTrue(players.size() >= 2, "Expected at least two teams.");

        // FFA needs at least one free-for-all location and a mode that allows FFA. Team play
        // instead needs at least as many configured arena teams as player lists.
        if (settings.isFFA()) {
            Validate.isTrue(!this.arena.getFreeForAllLocations().isEmpty(), "FFA location not defined");
            Validate.isTrue(mode.isFFAAllowed(), "FFA is not allowed on this mode");
        } else {
            Validate.isTrue(arena.getTeams().size() >= players.size(), "Needed " + players.size() + " teams configured to start a match");

            // Only the first players.size() arena teams are checked; with two player lists, only
            // teams 0 and 1 must have a spawn.
            for (int i = 0; i < players.size(); i++) {
                ArenaTeam team = arena.getTeams().get(i);
                Validate.isTrue(!team.getSpawnLocations().isEmpty(), "Team " + team.getName() + " needs at least 1 spawn position.");
            }
        }

        // The insertion order below is the order in which create() and tick() later reach each
        // handler.
        handlers.put(PingPlaceholderHandler.class, new PingPlaceholderHandler(this));
        handlers.put(CPSPlaceholderHandler.class, new CPSPlaceholderHandler(this));
        handlers.put(MatchEntityCollectorHandler.class, new MatchEntityCollectorHandler(this));
        handlers.put(MatchScoreboardHandler.class, new MatchScoreboardHandler(this));
        handlers.put(MatchSpectatorHandler.class, new MatchSpectatorHandler(this));

        // The nametag handler only exists when the config enables custom nametags, so
        // handlers.get(MatchNametagHandler.class) can be null.
        if (Duels.getConfiguration().isMatchCustomNametagsEnabled()) {
            handlers.put(MatchNametagHandler.class, new MatchNametagHandler(this));
        }

        handlers.put(MatchRegionHandler.class, new MatchRegionHandler(this));

        // A rule may return null from prepareMatchListener, and such rules add no listener.
        for (Rule rule : this.mode.getRules()) {
            Rule.ArenaRuleListener listener = rule.prepareMatchListener(this);

            if (listener != null)
                this.rulesListener.add(listener);
        }

        {
            // In FFA every team gets color index 0. Otherwise indices run 0, 1, 2 and so on in the
            // order of the player lists.
            int colorIndex = 0;
            TeamColor teamColor;

            for (List<Player> team : players) {
                teamColor = null;
                if (settings.isFFA())
                    teamColor = arena.getTeamColor(0);
                else
                    teamColor = arena.getTeamColor(colorIndex++);
                // Each MatchTeam receives its own copy of the player list, so later changes to the
                // caller's lists do not reach it.
                this.teams.add(new MatchTeam(this, teamColor, new ArrayList<>(team)));
            }
        }

        // Keys the per-match table by UUID with every team player; guests join it later through
        // joinSpectator.
        for (MatchTeam team : this.teams)
            team.getPlayers().forEach(player -> this.playersLookupTable.put(player.getUniqueId(), player));

        // Regeneration is only set up when a region exists and is enabled. Otherwise schematic
        // stays null and willRegenerate stays false, so regenArena skips the paste.
        if (arena.getRegenerationRegion() != null && arena.isRegenerationEnabled()) {
            switch (arena.getMap().getRegenEngine()) {
                case WORLDEDIT:
                    // WORLDEDIT needs WorldEdit or FAWE installed. Without it the match still
                    // runs, only without regeneration.
                    if (PhoenixDuels.getLegacyInstance().isWorldEditInstalled()) {
                        this.schematic = new WorldEditArenaSchematic(this);
                        willRegenerate = true;
                    } else {
                        Duels.getLogger().warn("Arena \"" + arena.getIdentifier() + "\" is configured for the WORLDEDIT regen engine but WorldEdit/FAWE is not installed - regeneration is disabled for this match.");
                    }
                    break;
                case INTERNAL:
                // The default label sends any other engine value down the INTERNAL path, which
                // needs a state already captured under the map's blob key.
                default:
                    if (Duels.getRegenStateManager().getStateOrNull(arena.getMap().getBlobKey()) != null) {
                        this.schematic = new InternalArenaSchematic(this);
                        willRegenerate = true;
                    } else {
                        Duels.getLogger().warn("Arena \"" + arena.getIdentifier() + "\" has regeneration enabled with the INTERNAL engine but no state has ever been captured - regeneration is disabled for this match. Capture one from the map editor's regeneration menu.");
                    }
                    break;
            }
        }
    }

    /**
     * A cancelled MatchPreStartEvent stops the match unforced, so players get the cancel reason
     * and not the forcibly-ended message.
     */
    public void start() {
        MatchPreStartEvent event = new MatchPreStartEvent(this);
        event.callEvent();

        if (event.isCancelled()) {
            sendMessageToPlayers(event.getCancelledReason());
            stop(false);
            return;
        }

        // Published before teleporting, so that when a teleport fails, stop(true) runs
        // clearPlayersLookupTable and removes the entries just added.
        populatePlayersLookupTable();

        try {
            teleportPlayersToArena();
        } catch (Exception ex) {
            sendMessageToPlayers(ex.getMessage());
            stop(true);
            return;
        }

        // Shows the preparing title for 600 ticks (30 seconds). The cache callback overwrites it
        // with a blank 10-tick title once caching is done.
        sendTitleToPlayers("§a", Translations.t("match.info.preparing-match")[0], 10, 600, 0);

        // Both branches end in the same steps: register components, set started, fire
        // MatchStartEvent, then enter ROUND_START. With inventory saving, these steps wait for the
        // player state to be cached.
        if (mode.isInventorySavingRequired()) {
            PlayerDatabaseService.cachePlayerState(getPlugin(), () -> {
                        sendTitleToPlayers("§a", "§a", 0, 10, 0);

                        // The success callback hands the rest to the scheduler's sync path, so
                        // handler creation and the phase start happen there.
                        Duels.getScheduler().runSync(() -> {
                            registerComponents();

                            started = true;

                            new MatchStartEvent(this).callEvent();

                            changeState(MatchState.ROUND_START);
                        });
                    },
                    ex -> {
                        // A caching failure logs the error, tells players, and stops the match
                        // forced, so no component is registered and no phase starts.
                        Duels.getLogger().error("Error caching player state", ex);
                        sendTitleToPlayers("§a", "§cAn error occured", 0, 40, 10);
                        sendMessageToPlayers(Translations.t("error-processing", "%message%", ex.getMessage()));
                        stop(true);
                    },
                    getTeamsBukkitPlayers());
        } else {
            registerComponents();

            started = true;

            new MatchStartEvent(this).callEvent();

            changeState(MatchState.ROUND_START);
        }
    }

    /**
     * Called once per start; creates every handler in map order, then registers each rule
     * listener.
     */
    private void registerComponents() {
        handlers.values().forEach(MatchComponentHandler::create);

        for (Listener listener : rulesListener)
            Duels.getEventBus().registerListener(listener);
    }

    private void populatePlayersLookupTable() {
        synchronized (PLAYER_LOOKUP_TABLE) {
            PLAYER_LOOKUP_TABLE.putAll(this.playersLookupTable);
        }
    }

    /**
     * Returns at once on any later call because of the stopped flag, so the pre-end event and the
     * FINISHED transition happen once per match.
     */
    public void stop(boolean forced) {
        if (stopped)
            return;

        new MatchPreEndEvent(this).callEvent();

        ended = true;

        stopped = true;

        // changeState returns false when the state is already FINISHED, so the forced message is
        // only sent when this call actually moved the match into FINISHED.
        if (changeState(MatchState.FINISHED) && forced)
            sendMessageToPlayers(Translations.t("match.errors.forcibly-ended"));

        clearPlayersLookupTable();
    }

    /**
     * Ends the match because the plugin is shutting down. The arena restore starts here, so the
     * shutdown can finish it at once with BlockDiffRestoreTask.completeAllNow.
     */
    public void cancelForShutdown() {
        sendMessageToPlayers(Translations.t("match.errors.cancelled-for-shutdown"));
        stop(false);
        // Runs after stop(), and only pastes if arenaAlreadyCleared has been set to false; the
        // drop cleanup in regenArena runs regardless.
        regenArena();
    }

    /**
     * Ends the match at once while the server keeps running (limited mode), and restores its arena
     * for the next match.
     */
    public void forceShutdown() {
        // Forced, so players also see the forcibly-ended message when the state changes, unlike
        // cancelForShutdown.
        stop(true);
        regenArena();
    }

    /**
     * Only players not yet marked disconnected are marked and removed from the static table. Those
     * already disconnected were removed from it by handlePlayerLeave. The per-match table is left
     * as it is.
     */
    private void clearPlayersLookupTable() {
        synchronized (PLAYER_LOOKUP_TABLE) {
            for (MatchAbstractPlayer player : this.playersLookupTable.values()) {
                if (!player.isDisconnected()) {
                    player.setDisconnected();
                    PLAYER_LOOKUP_TABLE.remove(player.getUniqueId());
                }
            }
        }
    }

    /**
     * Handlers tick before the phase, so handler state is updated by the time the phase runs its
     * tick.
     */
    public void tick() {
        for (MatchComponentHandler handler : handlers.values()) {
            handler.tick();
        }

        if (phase != null)
            phase.baseTick();
    }

    /**
     * Spectators, unknown players and players already marked dead are ignored, so a repeated death
     * call for the same player changes nothing.
     */
    public void handlePlayerDeath(Player player) {
        if (isSpectating(player))
            return;

        MatchTeamPlayer teamPlayer = getTeamPlayer(player);
        if (teamPlayer == null || !teamPlayer.isAlive())
            return;

        // Clears any item use in progress, such as a drawn bow or food being eaten.
        player.setItemInUseTicks(0);

        // Alive is cleared before the scoreboard refresh and the winner check, so getAliveTeams no
        // longer counts this player.
        teamPlayer.setAlive(false);
        teamPlayer.incrementDeath();

        getScoreboardHandler().refresh();

        // A death message set on the event by a listener replaces the built-in died or killed-by
        // messages below.
        MatchPlayerDeathEvent deathEvent = new MatchPlayerDeathEvent(this, player, player.getKiller());
        deathEvent.callEvent();

        if (player.getKiller() != null) {
            // A kill is credited only when the killer is in this match's per-match table;
            // getTeamPlayer returns null for anyone else.
            MatchTeamPlayer teamKiller = getTeamPlayer(player.getKiller());

            if (teamKiller != null) {
                teamKiller.incrementKill();
                new MatchPlayerKillEvent(this, player.getKiller(), player).callEvent();
            }
        }

        if (deathEvent.getDeathMessage() != null)
            sendMessageToPlayers(deathEvent.getDeathMessage());
        else if (player.getKiller() == null)
            sendMessageToPlayers(Translations.t("match.others.player-died", "%player%", player.getName()));
        else
            sendMessageToPlayers(Translations.t("match.others.player-killed-by", "%player%", player.getName(), "%killer%", player.getKiller().getName()));

        // Inventory drop applies only while the match has not ended and the mode enables drop on
        // death.
        if (!this.ended && mode.isInventoryDropOnDeath())
            PlayerInventoryUtil.dropPlayerContents(player);

        // A player who is still dead here gets revived: instantly if doImmediateRespawn is on,
        // otherwise through a forced respawn on the next tick
        if (player.isDead()) {
            // Starts as false, so the forced respawn path is the fallback whenever the gamerule
            // cannot be read.
            boolean immediateRespawn = false;

            // Attempt to read the gamerule reflectively in a way that works across Bukkit/Paper variants
            try {
                // Looks up GameRule and getGameRuleValue by reflection. A missing class or method,
                // a null rule or any thrown error leaves immediateRespawn false. A non-Boolean
                // value is parsed from its string form.
                Class<?> gameRuleClass = Class.forName("org.bukkit.GameRule");
                Object gameRule = gameRuleClass.getMethod("getByName", String.class).invoke(null, "doImmediateRespawn");
                if (gameRule != null) {
                    Object value = player.getWorld().getClass().getMethod("getGameRuleValue", gameRuleClass).invoke(player.getWorld(), gameRule);
                    if (value instanceof Boolean) {
                        immediateRespawn = (Boolean) value;
                    } else if (value != null) {
                        immediateRespawn = Boolean.parseBoolean(value.toString());
                    }
                }
            } catch (Throwable ignored) {
                // If the GameRule API isn't present (older or forked implementations), fall back to the old behavior
            }

            // With immediate respawn, refilling health is enough. Otherwise, one tick later, the
            // player is forced to respawn and teleported back to where they died.
            if (immediateRespawn) {
                player.setHealth(player.getMaxHealth());
            } else {
                Duels.getScheduler().runSync(() -> {
                    Location location = player.getLocation().clone();

                    player.spigot().respawn();
                    player.teleport(location);

                    // By the next tick joinSpectator below has already run in this call, so a
                    // player who became a spectator gets flight back after the respawn.
                    if (isSpectating(player)) {
                        player.setAllowFlight(true);
                        player.setFlying(true);
                    }
                }, 1);
            }
        }

        player.setFireTicks(0);
        PlayerInventoryUtil.clearPlayerActivePotions(player);

        // checkForWinnerTeam runs here; the you-died message is only sent when it did not find a
        // single surviving team.
        if (!this.ended && !checkForWinnerTeam())
            Translations.send(player, Translations.t("match.others.you-died"));

        // A dead team player is already in the per-match table, so joinSpectator takes its
        // existing-player branch and no guest is created.
        joinSpectator(player, player.getLocation());
    }

    /**
     * Spectator mode is left first, even for players this match does not know. After that, unknown
     * or already-disconnected players cause an early return, so a second leave call for the same
     * player does nothing more.
     */
    public void handlePlayerLeave(Player player, boolean disconnect) {
        MatchAbstractPlayer matchPlayer = getPlayer(player);

        if (isSpectating(player))
            leaveSpectator(player);

        if (matchPlayer == null || matchPlayer.isDisconnected())
            return;

        // Read before setDisconnected and restoreState, so the left message below uses the
        // player's state from before the leave.
        boolean wasAlive = matchPlayer.isAlive();

        getScoreboardHandler().removePlayer(player);

        if (!this.ended && mode.isInventoryDropOnDeath())
            PlayerInventoryUtil.dropPlayerContents(player);

        matchPlayer.setDisconnected();
        matchPlayer.restoreState();

        // Guests always leave the per-match table. Team players who disconnect stay in it, marked
        // disconnected, so getPlayer still finds them and a later leave returns early.
        if (matchPlayer.isGuestPlayer() || !disconnect) {
            this.playersLookupTable.remove(matchPlayer.getUniqueId());
        }

        synchronized (PLAYER_LOOKUP_TABLE) {
            PLAYER_LOOKUP_TABLE.remove(player.getUniqueId());
        }

        // Clears the title and action bar only for players still online; a disconnected player has
        // no client to receive them.
        if (!disconnect) {
            Utilities.getNMSFactory().sendTitlePacket(Lists.newArrayList(player), "§a", "§a", 0, 10, 0);
            Utilities.getNMSFactory().sendActionBarPacket(Lists.newArrayList(player), "§a");
        }


        if (matchPlayer.isTeamPlayer() && wasAlive)
            sendMessageToPlayers(Translations.t("match.others.player-left", "%player%", player.getName()));

        // A player who stays online is shown every other online player again.
        if (!disconnect)
            for (Player target : Bukkit.getOnlinePlayers()) {
                if (!player.equals(target))
                    player.showPlayer(target);
            }

        Duels.getNametagHandler().removeNametagPreffix(player);

        new MatchPlayerLeaveEvent(this, player, matchPlayer.isGuestPlayer()).callEvent();

        // Only a leaving team player can change which teams are alive, so guests never trigger a
        // winner check.
        if (!this.ended && matchPlayer.isTeamPlayer()) {
            checkForWinnerTeam();
        }
    }

    /**
     * Credits winnerRoundTeam with one round. Example with 2 rounds to win: a first win gives
     * score 1 < 2, so while two teams are connected only the round ends. A second win gives 2,
     * which takes the match-end path below. Returns false when already FINISHED or when no winner
     * can be picked.
     */
    public boolean forceWin(MatchTeam winnerRoundTeam) {
        if (getState() == MatchState.FINISHED)
            return false;

        int winnerScore = getRoundsScore(winnerRoundTeam) + 1;
        roundsScore.put(winnerRoundTeam, winnerScore);

        int enemyScore = getEnemyRoundsScore(winnerRoundTeam);

        // The match also ends early when fewer than two teams still have connected players, even
        // if rounds remain.
        if (winnerScore < getRoundsToWin() && getConnectedTeams().size() >= 2) {
            List<MatchTeam> defeatTeams = getOppositeTeams(winnerRoundTeam);

            if (settings.isFFA() || settings.getPlayerMode().isSolo()) {
                // Title duration is min(finishing seconds, 10) times 20 ticks, for example 15 s
                // gives 200 ticks and 5 s gives 100 ticks.
                if (!settings.isSkipPreRoundCountdown()) {
                    for (MatchTeam defeatTeam : defeatTeams) {
                        int yourScore = getRoundsScore(defeatTeam);
                        int defeatEnemyScore = getEnemyRoundsScore(defeatTeam);
                        sendTitleToPlayers(defeatTeam,
                                Translations.t("match.defeat.round.solo.title")[0],
                                Translations.t("match.defeat.round.solo.subtitle", "%round%", currentRound, "%your_score%", yourScore, "%enemy_score%", defeatEnemyScore)[0],
                                0, Math.min(mode.getFinishingSeconds(), 10) * 20, 0);
                    }

                    sendTitleToPlayers(winnerRoundTeam,
                            Translations.t("match.win.round.solo.title")[0],
                            Translations.t("match.win.round.solo.subtitle", "%round%", currentRound, "%your_score%", winnerScore, "%enemy_score%", enemyScore)[0],
                            0, Math.min(mode.getFinishingSeconds(), 10) * 20, 0);

                } else {
                    // When the pre-round countdown is skipped, the round result goes to the action
                    // bar one tick later and no titles are shown.
                    Duels.getScheduler().runSync(() -> sendActionBarToPlayers(Translations.t("match.win.round.solo.message", "%player%", winnerRoundTeam.toDisplayString())[0]), 1);
                }

                sendMessageToPlayers(Translations.t("match.win.round.solo.message", "%player%", winnerRoundTeam.toDisplayString()));
            } else {
                if (!settings.isSkipPreRoundCountdown()) {
                    for (MatchTeam defeatTeam : defeatTeams) {
                        int yourScore = getRoundsScore(defeatTeam);
                        int defeatEnemyScore = getEnemyRoundsScore(defeatTeam);
                        sendTitleToPlayers(defeatTeam,
                                Translations.t("match.defeat.round.team.title")[0],
                                Translations.t("match.defeat.round.team.subtitle", "%round%", currentRound, "%your_score%", yourScore, "%enemy_score%", defeatEnemyScore)[0],
                                0, Math.min(mode.getFinishingSeconds(), 10) * 20, 0);
                    }

                    sendTitleToPlayers(winnerRoundTeam,
                            Translations.t("match.win.round.team.title")[0],
                            Translations.t("match.win.round.team.subtitle", "%round%", currentRound, "%your_score%", winnerScore, "%enemy_score%", enemyScore)[0],
                            0, Math.min(mode.getFinishingSeconds(), 10) * 20, 0);
                } else {
                    Duels.getScheduler().runSync(() -> sendActionBarToPlayers(Translations.t("match.win.round.team.message", "%team%", winnerRoundTeam.toDisplayString())[0]), 1);
                }

                sendMessageToPlayers(Translations.t("match.win.round.team.message", "%team%", winnerRoundTeam.toDisplayString()));
            }

            // Defeat sounds go to the Bukkit players of every losing team gathered into one list;
            // the winners get the winning sound.
            SoundRegistry.produceSound(SoundRegistry.SoundType.DEFEAT, 0, defeatTeams.stream()
                    .map(MatchTeam::getBukkitPlayers)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList()));
            SoundRegistry.produceSound(SoundRegistry.SoundType.WINNING, 0, winnerRoundTeam.getBukkitPlayers());

            forceFinishRound();
            return true;
        }

        // Can return null when no team with connected players has a score above zero, and then
        // forceWin returns false without ending anything.
        MatchTeam winnerTeam = getWinnerByRoundsScore();

        if (winnerTeam == null)
            return false;

        List<MatchTeam> defeatTeams = getOppositeTeams(winnerTeam);

        if (settings.isFFA() || settings.isSolo()) {
            for (MatchTeam defeatTeam : defeatTeams) {
                sendTitleToPlayers(defeatTeam,
                        Translations.t("match.defeat.match.solo.title")[0],
                        Translations.t("match.defeat.match.solo.subtitle", "%player%", winnerTeam.getPlayers().get(0).getName())[0],
                        0, Math.min(mode.getFinishingSeconds(), 10) * 20, 0);
            }

            sendTitleToPlayers(winnerTeam,
                    Translations.t("match.win.match.solo.title")[0],
                    Translations.t("match.win.match.solo.subtitle")[0],
                    0, Math.min(mode.getFinishingSeconds(), 10) * 20, 0);

            sendMessageToPlayers(Translations.t("match.win.match.solo.message", "%player%", winnerTeam.toDisplayString()));
        } else {
            for (MatchTeam defeatTeam : defeatTeams) {
                sendTitleToPlayers(defeatTeam,
                        Translations.t("match.defeat.match.team.title")[0],
                        Translations.t("match.defeat.match.team.subtitle")[0],
                        0, Math.min(mode.getFinishingSeconds(), 10) * 20, 0);
            }

            sendTitleToPlayers(winnerTeam,
                    Translations.t("match.win.match.team.title")[0],
                    Translations.t("match.win.match.team.subtitle")[0],
                    0, Math.min(mode.getFinishingSeconds(), 10) * 20, 0);

            sendMessageToPlayers(Translations.t("match.win.match.team.message", "%team%", winnerTeam.toDisplayString()));
        }

        SoundRegistry.produceSound(SoundRegistry.SoundType.DEFEAT, 0, defeatTeams.stream()
                .map(MatchTeam::getBukkitPlayers)
                .flatMap(Collection::stream)
                .collect(Collectors.toList()));
        SoundRegistry.produceSound(SoundRegistry.SoundType.WINNING, 0, winnerTeam.getBukkitPlayers());

        sendMessageToPlayers(Translations.t("type-to-leave"));

        // Stored before the scoreboard refresh, so the refresh already sees the final winner.
        this.winnerTeam = winnerTeam;

        getScoreboardHandler().refresh();

        forceFinishRound();

        // Set after forceFinishRound, so ended is still false while that transition starts the
        // next phase.
        this.ended = true;

        return true;
    }

    /**
     * From POST_ROUND this goes to ROUND_END, or to FINISHED when no team player is still
     * connected. From any other state except FINISHED it goes to POST_ROUND, for example
     * ROUND_IN_PROGRESS to POST_ROUND.
     */
    private void forceFinishRound() {
        if (getState() == MatchState.FINISHED)
            return;

        if (getState() == MatchState.POST_ROUND) {
            if (getTeamsConnectedPlayers().isEmpty()) {
                changeState(MatchState.FINISHED);
            } else {
                changeState(MatchState.ROUND_END);
            }
        } else {
            changeState(MatchState.POST_ROUND);
        }
    }

    /**
     * Returns true only when exactly one team is alive and forceWin was called, whatever forceWin
     * itself returned. When no team is alive the match goes straight to FINISHED and this returns
     * false.
     */
    private boolean checkForWinnerTeam() {
        if (getState() == MatchState.FINISHED)
            return false;

        List<MatchTeam> aliveTeams = getAliveTeams();

        if (aliveTeams.size() == 1) {
            // When the round is decided during ROUND_START, every team player's cage is removed
            // and online players are set to survival before the win is processed.
            if (getState() == MatchState.ROUND_START)
                for (MatchTeam team : teams)
                    for (MatchTeamPlayer player : team.getPlayers()) {
                        player.destroyCage();
                        Player bukkit = player.getBukkit();
                        if (bukkit != null)
                            bukkit.setGameMode(GameMode.SURVIVAL);
                    }

            MatchTeam winnerTeam = aliveTeams.get(0);

            forceWin(winnerTeam);

            return true;
        } else if (aliveTeams.isEmpty()) {
            changeState(MatchState.FINISHED);
        }

        return false;
    }

    /**
     * Dropped items and landed projectiles are tracked by the entity collector handler, and
     * picked-up items are untracked again.
     */
    public void handleItemDrop(Item item) {
        getEntityCollectorHandler().registerEntity(item);
    }

    public void handleItemPickup(Item item) {
        getEntityCollectorHandler().unregisterEntity(item);
    }

    public void handleProjectileHit(Projectile entity) {
        getEntityCollectorHandler().registerEntity(entity);
    }

    /**
     * Returns null for players not in this match; otherwise asTeamPlayer decides the result, which
     * also applies to guest entries.
     */
    public MatchTeamPlayer getTeamPlayer(@NonNull Player bukkit) {
        MatchAbstractPlayer player = this.playersLookupTable.get(bukkit.getUniqueId());

        if (player == null)
            return null;

        return player.asTeamPlayer();
    }

    /**
     * Scans teams in order and returns the first one containing the UUID, or null.
     */
    public MatchTeam getTeamByPlayer(Player bukkit) {
        return this.teams.stream().filter(team -> team.containsPlayer(bukkit.getUniqueId())).findFirst().orElse(null);
    }

    public MatchAbstractPlayer getPlayer(Player player) {
        return this.playersLookupTable.get(player.getUniqueId());
    }

    public MatchAbstractPlayer getPlayer(UUID uniqueId) {
        return this.playersLookupTable.get(uniqueId);
    }

    public boolean isSpectating(Player player) {
        return getSpectatorHandler().isSpectating(player);
    }

    /**
     * Throws if the player is already spectating. Unknown players become guests: they are added to
     * both tables, teleported to a copy of the given spawn, announced to team players with a
     * sound, and then put into spectator mode.
     */
    public void joinSpectator(Player player, Location spawnLocation) {
        if (getSpectatorHandler().isSpectating(player))
            throw new IllegalStateException("Already spectating");

        if (getPlayer(player) == null) {
            MatchGuestPlayer guest = new MatchGuestPlayer(this, player);

            // The Location is cloned, so later changes to the caller's object do not move the
            // guest's spawn.
            guest.setSpawnLocation(spawnLocation.clone());
            this.playersLookupTable.put(player.getUniqueId(), guest);

            synchronized (PLAYER_LOOKUP_TABLE) {
                PLAYER_LOOKUP_TABLE.put(player.getUniqueId(), guest);
            }

            BukkitUtil.teleportPlayer(player, guest.getSpawnLocation());

            getSpectatorHandler().joinSpectator(player, false, true);

            sendMessageToPlayers(Translations.t("match.others.spectator-joined", "%player%", player.getName()));

            SoundRegistry.produceSound(SoundRegistry.SoundType.SPECTATOR_JOIN, 0, getTeamsBukkitPlayers());

            new MatchSpectatorJoinEvent(this, player).callEvent();
        } else {
            // Players already in the match, such as team players who just died, go into spectator
            // mode without being teleported or announced.
            getSpectatorHandler().joinSpectator(player, true, true);
            new MatchSpectatorJoinEvent(this, player).callEvent();
        }
    }

    /**
     * Returns false when the player is not spectating. Guests leave only the per-match table here;
     * the static table entry is removed by handlePlayerLeave.
     */
    public boolean leaveSpectator(Player bukkit) {
        if (!getSpectatorHandler().isSpectating(bukkit))
            return false;

        MatchAbstractPlayer player = getPlayer(bukkit);

        if (player.isGuestPlayer())
            this.playersLookupTable.remove(bukkit.getUniqueId());

        getSpectatorHandler().leaveSpectator(bukkit);

        Translations.send(bukkit, Translations.t("exited-spectator-mode"));

        new MatchSpectatorLeaveEvent(this, bukkit).callEvent();

        return true;
    }

    /**
     * Convenience overload that passes an empty hook.
     */
    public boolean changeState(MatchState newState) {
        return changeState(newState, () -> {
        });
    }

    /**
     * Asking for the current state is a no-op returning false. Otherwise the old phase is stopped,
     * the new one is built with the old state, the hook runs, and only then does the new phase
     * start and the event fire. A state without a phase class throws NotImplementedException.
     */
    public boolean changeState(MatchState newState, Runnable beforeStartConsumer) {
        MatchState oldState = getState();

        if (oldState == newState)
            return false;

        if (phase != null)
            phase.stop();

        phase = null;

        switch (newState) {
            case ROUND_START:
                phase = new RoundStartMatchPhase(this, oldState);
                break;
            case ROUND_IN_PROGRESS:
                phase = new RoundInProgressMatchPhase(this, oldState);
                break;
            case POST_ROUND:
                phase = new PostRoundMatchPhase(this, oldState);
                break;
            case ROUND_END:
                phase = new RoundEndMatchPhase(this, oldState);
                break;
            case FINISHED:
                phase = new FinishedMatchPhase(this, oldState);
                break;
            default:
                throw new NotImplementedException();
        }

        if (beforeStartConsumer != null)
            beforeStartConsumer.run();

        phase.baseStart();

        new MatchPhaseStartEvent(this, oldState, newState).callEvent();

        return true;
    }

    @Override
    public Set<MatchTeamPlayer> getTeamsPlayers() {
        Set<MatchTeamPlayer> players = new HashSet<>();
        for (MatchTeam team : teams)
            players.addAll(team.getPlayers());
        return Collections.unmodifiableSet(players);
    }

    @Override
    public Set<MatchAbstractPlayer> getConnectedPlayers() {
        Set<MatchAbstractPlayer> players = new HashSet<>();
        for (MatchAbstractPlayer player : this.playersLookupTable.values()) {
            if (player.isDisconnected())
                continue;
            players.add(player);
        }
        return Collections.unmodifiableSet(players);
    }

    @Override
    public Set<MatchTeamPlayer> getTeamsConnectedPlayers() {
        Set<MatchTeamPlayer> players = new HashSet<>();
        for (MatchTeam team : teams)
            players.addAll(team.getConnectedPlayers());
        return Collections.unmodifiableSet(players);
    }

    @Override
    public Set<MatchTeamPlayer> getTeamsAlivePlayers() {
        Set<MatchTeamPlayer> players = new HashSet<>();
        for (MatchTeam team : teams)
            players.addAll(team.getAlivePlayers());
        return Collections.unmodifiableSet(players);
    }

    public Set<Player> getTeamsBukkitPlayers() {
        Set<Player> players = new HashSet<>();
        for (MatchTeam team : teams)
            players.addAll(team.getBukkitPlayers());
        return Collections.unmodifiableSet(players);
    }

    /**
     * A team counts as alive while at least one of its players is alive; the list keeps team
     * order.
     */
    public List<MatchTeam> getAliveTeams() {
        List<MatchTeam> teams = new ArrayList<>();
        for (MatchTeam team : this.teams)
            if (!team.getAlivePlayers().isEmpty())
                teams.add(team);
        return teams;
    }

    public List<MatchTeam> getConnectedTeams() {
        List<MatchTeam> teams = new ArrayList<>();
        for (MatchTeam team : this.teams)
            if (!team.getConnectedPlayers().isEmpty())
                teams.add(team);
        return teams;
    }

    /**
     * With the CLEAN_DROPS_ON_REGENERATION rule, dropped items in the region are removed on every
     * call, even when no paste follows.
     */
    public void regenArena() {
        if (mode.containsRule(Rules.CLEAN_DROPS_ON_REGENERATION)) {
            clearDroppedItemsInArena();
        }

        if (arenaAlreadyCleared || schematic == null || !willRegenerate)
            return;

        arenaAlreadyCleared = true;

        clearEntitiesInsideArena();

        // The paste finishes asynchronously. If the match is still in ROUND_START when it
        // completes, players are teleported and set up again in the restored arena. A teleport
        // failure stops the match forced, and a paste failure is only logged.
        schematic.paste()
                .thenAccept(__ -> {

                    if (getState() == MatchState.ROUND_START) {
                        // Re-teleport players and set them up again once the arena has been pasted
                        try {
                            teleportPlayersToArena();
                            ((RoundStartMatchPhase) getPhase()).setupPlayersInArena();
                        } catch (Exception ex) {
                            sendMessageToPlayers(ex.getMessage());
                            stop(true);
                        }
                    }
                })
                .exceptionally(ex -> {
                    Duels.getLogger().error("Failed to paste clipboard", ex);
                    return null;
                });
    }

    /**
     * Removes all non-player entities inside the arena's regeneration region.
     */
    private void clearEntitiesInsideArena() {
        // Players are skipped; every other entity whose position lies in the region's box is
        // removed.
        Region region = arena.getRegenerationRegion();

        if (region == null)
            return;

        World world = region.getWorld();

        for (Entity entity : world.getEntities()) {
            if (entity instanceof Player)
                continue;

            Vector position = entity.getLocation().toVector();

            if (position.isInAABB(region.getMinimumPosition(), region.getMaximumPosition()))
                entity.remove();
        }
    }

    /**
     * Like clearEntitiesInsideArena but limited to dropped Item entities.
     */
    private void clearDroppedItemsInArena() {
        Region region = arena.getRegenerationRegion();

        if (region == null)
            return;

        World world = region.getWorld();

        for (Entity entity : world.getEntities()) {
            if (!(entity instanceof Item))
                continue;

            Vector position = entity.getLocation().toVector();

            if (position.isInAABB(region.getMinimumPosition(), region.getMaximumPosition()))
                entity.remove();
        }
    }

    /**
     * Compares teams with equals, so in FFA every other single-player team counts as an opponent.
     */
    public List<MatchTeam> getOppositeTeams(MatchTeam team) {
        return teams.stream().filter(t -> !t.equals(team)).collect(Collectors.toList());
    }

    /**
     * An empty title or subtitle is replaced with the color code §a, which shows nothing visible.
     * The three ints are fade-in, stay and fade-out times in ticks.
     */
    public void sendTitleToPlayers(String title, String subtitle, int in, int mid, int out) {
        Utilities.getNMSFactory().sendTitlePacket(getTeamsBukkitPlayers(), title.length() == 0 ? "§a" : title,
                subtitle.length() == 0 ? "§a" : subtitle, in, mid, out);
    }

    public void sendTitleToPlayers(MatchTeam team, String title, String subtitle, int in, int mid, int out) {
        Utilities.getNMSFactory().sendTitlePacket(team.getBukkitPlayers(), title.length() == 0 ? "§a" : title,
                subtitle.length() == 0 ? "§a" : subtitle, in, mid, out);
    }

    public void sendActionBarToPlayers(MatchTeam team, String message) {
        Utilities.getNMSFactory().sendActionBarPacket(team.getBukkitPlayers(), message);
    }

    public void sendActionBarToPlayers(String message) {
        Utilities.getNMSFactory().sendActionBarPacket(getTeamsBukkitPlayers(), message);
    }

    /**
     * Only meaningful while the round is in progress. It subtracts the phase's elapsed ticks,
     * divided by 20, from the mode duration and never goes below 0; for example 300 s and 2450
     * ticks give 300 - 122 = 178. Any other state returns -1.
     */
    public int getSecondsLeft() {
        if (getState() == MatchState.ROUND_IN_PROGRESS) {
            return Math.max(0, mode.getDurationSeconds() - (phase.getDeltaTicking() / 20));
        }
        return -1;
    }

    /**
     * Sends only to team players' Bukkit players; guest spectators do not receive these messages.
     */
    public void sendMessageToPlayers(String... message) {
        for (Player player : getTeamsBukkitPlayers()) {
            Translations.send(player, message);
        }
    }

    /**
     * BEST_OF turns configured rounds into a majority, for example 5 gives 5/2+1 = 3, while other
     * formats use 5 as is. With drop on death only one round is needed. Drawn rounds are then
     * subtracted: best of 3 with one draw gives max(1,2) - 1 = 1.
     */
    public int getRoundsToWin() {
        int configuredRounds = settings.getRoundsToWin();
        int winsNeeded = Duels.getConfiguration().getMatchRoundsFormat() == SettingsConfiguration.MatchRoundsFormat.BEST_OF
                ? ((configuredRounds) / 2 + 1)
                : configuredRounds;
        int roundsNeeded = !mode.isInventoryDropOnDeath() ? Math.max(drawnRounds, winsNeeded) : 1;
        return Math.max(0, roundsNeeded - drawnRounds);
    }

    public int getRoundsScore(MatchTeam team) {
        return roundsScore.getOrDefault(team, 0);
    }

    /**
     * Sums the scores of every other team; with scores 2, 1 and 1 the first team gets 2.
     */
    public int getEnemyRoundsScore(MatchTeam team) {
        int sum = 0;
        for (Map.Entry<MatchTeam, Integer> entry : this.roundsScore.entrySet())
            if (!entry.getKey().equals(team))
                sum += entry.getValue();
        return sum;
    }

    /**
     * Adds up the kill totals of every opposing team.
     */
    public int getEnemyKills(MatchTeam team) {
        int sum = 0;
        for (MatchTeam opposite : this.getOppositeTeams(team))
            sum += opposite.getKills();
        return sum;
    }

    /**
     * Teams without connected players are skipped. Only a strictly higher score replaces the
     * current best, so a score of 0 never wins and on a tie the team seen first in map iteration
     * order stays.
     */
    public MatchTeam getWinnerByRoundsScore() {
        MatchTeam winner = null;
        int maxScore = 0;
        for (Map.Entry<MatchTeam, Integer> entry : this.roundsScore.entrySet()) {
            if (entry.getKey().getConnectedPlayers().size() == 0)
                continue;
            if (entry.getValue() <= maxScore)
                continue;
            maxScore = entry.getValue();
            winner = entry.getKey();
        }
        return winner;
    }

    /**
     * Adds the scores of all teams together, which gives the total number of rounds won so far.
     */
    public int getMaxRoundsScore() {
        return roundsScore.values().stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * Wins still needed minus the highest team score; for example 3 to win with a best score of 1
     * gives 2.
     */
    public int getRoundsLeft() {
        int max = 0;
        for (int round : this.roundsScore.values())
            max = Math.max(max, round);
        return this.getRoundsToWin() - max;
    }

    /**
     * In FFA, one shared list of locations is made for all connected team players and an index
     * runs across every team. In team play, each team gets locations from the arena team matching
     * its color, and the index restarts at zero for each team.
     */
    public void teleportPlayersToArena() throws Exception {
        List<Location> ffaSpawnLocations = getSettings().isFFA() ? LocationUtil.generateLocations(arena.getFreeForAllLocations(), getTeamsConnectedPlayers().size()) : null;
        int ffaIndex = 0;

        for (MatchTeam team : getTeams()) {
            List<Location> spawnLocations = null;

            if (getSettings().isFFA()) {
                spawnLocations = ffaSpawnLocations;
            } else {
                ArenaTeam arenaTeam = getArena().getTeamByColor(team.getColor());

                spawnLocations = LocationUtil.generateLocations(arenaTeam.getSpawnLocations(), team.getPlayers().size());
            }

            int i = 0;

            for (MatchAbstractPlayer player : team.getConnectedPlayers()) {
                Player bukkit = player.getBukkit();

                int slot = 0;

                if (getSettings().isFFA()) {
                    slot = ffaIndex;
                    ffaIndex++;
                } else {
                    slot = i;
                }

                // The slot wraps around the list length; with two locations, slot 3 uses location
                // 1.
                Location spawnLocation = spawnLocations.get(slot % spawnLocations.size());
                int index = slot;

                if (spawnLocation == null) {
                    // A null location, or a teleport that reports failure, throws; callers such as
                    // start() and regenArena turn that into a forced stop.
                    throw new IllegalArgumentException("§cSpawn location #" + index + " invalid. The match was cancelled.");
                }

                spawnLocation = LocationUtil.roundUpY(spawnLocation);

                boolean success = BukkitUtil.teleportPlayer(bukkit, com.norsavo.phoenixduels.lib.common.utils.utility.LocationUtil.center(spawnLocation));

                if (!success) {
                    throw new IllegalArgumentException(Translations.t("match.errors.teleport-to-arena", "%player%", bukkit.getName())[0]);
                }

                // The stored spawn is the location with rounded Y, not the centered point used for
                // the teleport.
                player.setSpawnLocation(spawnLocation);
                i++;
            }
        }

    }

    /**
     * Returns the map's live key set, so it reflects later adds and removals in the per-match
     * table.
     */
    public Set<UUID> getPlayersUniqueId() {
        return this.playersLookupTable.keySet();
    }

    /**
     * The constructor always puts the entity collector, spectator and scoreboard handlers in the
     * map, so these casts find an entry unless the map is replaced through its setter.
     */
    public MatchEntityCollectorHandler getEntityCollectorHandler() {
        return (MatchEntityCollectorHandler) handlers.get(MatchEntityCollectorHandler.class);
    }

    public MatchSpectatorHandler getSpectatorHandler() {
        return (MatchSpectatorHandler) handlers.get(MatchSpectatorHandler.class);
    }

    public MatchScoreboardHandler getScoreboardHandler() {
        return (MatchScoreboardHandler) handlers.get(MatchScoreboardHandler.class);
    }

    /**
     * Read from the cloned arena held by this match.
     */
    public PhoenixDuels getPlugin() {
        return this.arena.getPlugin();
    }
}
