/*
 * Runs the countdown phase before each round. start regenerates the arena and unvanishes players
 * on round one, teleports everyone into the arena, gives loadouts, sets name tags and, for matches
 * with more than two teams, sends team details. It then freezes players in adventure mode, in
 * cages unless the match is free-for-all, and hides outsiders. tick advances the countdown and can
 * end it early once every connected team player has sneaked. Either path calls startRoundNow,
 * which removes cages, switches everyone to survival and moves the match to ROUND_IN_PROGRESS.
 */
package com.norsavo.phoenixduels.managers.matchs.match.phases;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.handler.MatchNametagHandler;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.sdk.hooks.vanish.VanishHook;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Handles the pre-round phase of a match.
 * <p>
 * This phase manages player preparation before a round begins, including:
 * <ul>
 *   <li>Handling vanished players</li>
 *   <li>Teleporting everyone to the arena</li>
 *   <li>Preparing custom tags and scoreboard</li>
 *   <li>Setting up players in the arena and running the countdown</li>
 * </ul>
 */
public class RoundStartMatchPhase extends AbstractMatchPhase {

    /**
     * Unique ids of team players who have sneaked during this countdown; entries are never
     * removed, so releasing sneak does not undo readiness.
     */
    private final Set<UUID> sneakedPlayers = new HashSet<>();

    public RoundStartMatchPhase(ArenaMatch match, MatchState oldState) {
        super(match, oldState);
    }

    @Override
    public MatchState getState() {
        return MatchState.ROUND_START;
    }

    @Override
    public void start() {
        // The cleared flag is reset on every round start so later phases know the arena has not
        // been cleared for this round.
        match.setArenaAlreadyCleared(false);

        // Regeneration and vanish handling happen only on the first round, not when a later round
        // starts again.
        if (match.getCurrentRound() == 1) {
            if (match.isPreMatchRegeneration()) {
                match.regenArena();
            }
            applyVanishHandling();
        }

        try {
            // If teleporting fails, every player sees the exception message, the match stops, and
            // the method returns so no loadout or cage is set up.
            match.teleportPlayersToArena();
        } catch (Exception ex) {
            match.sendMessageToPlayers(ex.getMessage());
            match.stop(true);
            return;
        }
        match.setStartMillis(System.currentTimeMillis());

        // The loadout is applied to each connected team player with a false flag, after teleport,
        // so items are given inside the arena.
        for (MatchTeamPlayer player : getTeamsConnectedPlayers()) {
            getMatch().getMode().getLoadout().setup(player, false);
        }
        prepareCustomTags();

        if (match.getCurrentRound() == 1) {
            sendMultiTeamInfo();
        }

        setupPlayersInArena();

        teleportGuestsToSpawnLocation();

        match.getScoreboardHandler().refresh();
    }

    private void sendMultiTeamInfo() {
        // Details are only sent for team matches with three or more teams; two-team duels and
        // free-for-all skip this.
        if (match.getSettings().isFFA() || match.getTeams().size() <= 2) return;

        String kitName = getKitDisplayName();
        int teamsCount = match.getTeams().size();
        int rounds = match.getRoundsToWin();

        for (MatchTeam team : match.getTeams()) {
            String teamDisplay = team.getColor().getChatColor() + team.getColor().getName() + " Team";

            for (MatchTeamPlayer player : team.getConnectedPlayers()) {
                Player bukkit = player.getBukkit();
                if (bukkit == null) continue;

                List<String> teammateNames = new ArrayList<>();
                for (MatchTeamPlayer teammate : team.getConnectedPlayers()) {
                    if (teammate != player) teammateNames.add(teammate.getName());
                }

                // A player alone on the team sees a dash instead of an empty list; otherwise names
                // are joined with the formatting shown, e.g. two teammates become "A&7, &fB".
                String teammatesDisplay = teammateNames.isEmpty()
                        ? "&7-"
                        : String.join("&7, &f", teammateNames);

                Translations.send(bukkit, Translations.t("match.info.multi-team-details",
                        "%team%", teamDisplay,
                        "%teammates%", teammatesDisplay,
                        "%teams%", teamsCount,
                        "%kit%", kitName,
                        "%rounds%", rounds));
            }
        }
    }

    private String getKitDisplayName() {
        Mode mode = match.getMode();
        // The resolved kit's name is used only for premade-kit loadouts; any other loadout, or a
        // premade one with no resolved kit, falls back to the inventory label.
        if (mode.isPremadeKitLoadout()) {
            Kit kit = ((PremadeKitLoadout) mode.getLoadout()).getResolvedKit();
            if (kit != null) return kit.getDisplayName();
        }
        return "&7Your Inventory";
    }

    private void teleportGuestsToSpawnLocation() {
        for (MatchAbstractPlayer player : match.getConnectedPlayers()) {
            if (!player.isGuestPlayer()) continue;

            Player bukkit = player.getBukkit();
            if (bukkit == null) continue;

            Location spawnLoc = player.getSpawnLocation();
            // Guests without a spawn location, or not close enough to the arena, are removed from
            // the match instead of being teleported.
            if (spawnLoc != null && isGuestNearArena(bukkit, spawnLoc)) {
                BukkitUtil.teleportPlayer(bukkit, spawnLoc);
            } else {
                match.handlePlayerLeave(bukkit, false);
            }
        }
    }

    private boolean isGuestNearArena(Player player, Location arenaSpawn) {
        // Being in another world always fails the check. When the arena has a universal region,
        // the guest must be inside it. Otherwise the guest must be within 300 blocks of the spawn,
        // compared squared as 90000 to avoid a square root.
        if (!player.getWorld().equals(arenaSpawn.getWorld())) return false;
        Region region = match.getArena().getUniversalRegion();
        if (region != null) return region.intersects(player.getLocation());
        return player.getLocation().distanceSquared(arenaSpawn) < 300.0 * 300.0;
    }

    private void prepareCustomTags() {
        // Tags are only prepared when the match has a name-tag handler registered.
        if (match.getHandlers().containsKey(MatchNametagHandler.class)) {
            ((MatchNametagHandler) match.getHandlers().get(MatchNametagHandler.class)).prepareCustomTags();
        }
    }

    private void applyVanishHandling() {
        if (!Duels.isVanishHookAvailable()) return;
        VanishHook hook = Duels.getVanishHook();
        for (MatchTeamPlayer player : getTeamsConnectedPlayers()) {
            Player bukkit = player.getBukkit();
            // The back location is stored before unvanishing so the vanish hook can return the
            // player to it later.
            if (bukkit != null && hook.isVanished(bukkit)) {
                hook.trySetBackLocation(bukkit);
                hook.unvanish(bukkit);
            }
        }
    }

    @Override
    public void tick() {
        // The round starts once deltaTicking reaches the delay in ticks, e.g. a 15-second delay
        // starts it at 300.
        if (deltaTicking >= match.getMode().getPreFightDelaySeconds() * 20) {
            startRoundNow();
            return;
        }

        if (Duels.getConfiguration().isMatchSneakToReadyEnabled()) {
            // With sneak-to-ready on, the round can start early once every connected team player
            // has sneaked at least once.
            if (tickSneakToReady()) {
                startRoundNow();
                return;
            }
        }

        // Announcements are considered only on whole-second boundaries. For delays of 10 seconds
        // or more, every tenth second left is announced, and each of the last five seconds is
        // always announced. For example, with 15 seconds, tickingLeft is 200 at tick 100
        // (announced as 10), then 100, 80, 60, 40 and 20.
        if (deltaTicking % 20 == 0) {
            boolean broadcastTime = false;
            int tickingLeft = (match.getMode().getPreFightDelaySeconds() * 20) - deltaTicking;

            if (match.getMode().getPreFightDelaySeconds() >= 10 && tickingLeft % 200 == 0) {
                broadcastTime = true;
            } else if (tickingLeft <= 100) {
                broadcastTime = true;
            }

            if (broadcastTime) {
                float soundDiff = 0f;
                String color = "§2";
                int secondsLeft = (int) (tickingLeft / 20.0D);

                // The last five seconds get a different color code and a rising sound pitch
                // offset, e.g. 2 seconds left (40 ticks) uses 0.15 and 1 second left uses 0.2;
                // earlier announcements use the default color and no offset.
                if (tickingLeft <= 20) {
                    color = "§c"; soundDiff = 0.2f;
                } else if (tickingLeft <= 40) {
                    color = "§6"; soundDiff = 0.15f;
                } else if (tickingLeft <= 60) {
                    color = "§e"; soundDiff = 0.1f;
                } else if (tickingLeft <= 100) {
                    color = "§a"; soundDiff = 0.05f;
                }

                sendTitleToPlayers(
                        Translations.t("countdown.title", "%color%", color, "%countdown%", secondsLeft)[0],
                        Translations.t("countdown.subtitle", "%color%", color, "%countdown%", secondsLeft)[0],
                        0, 20, 10);
                sendMessageToPlayers(Translations.t("game-starts", "%time%", secondsLeft));
                SoundRegistry.produceSound(SoundRegistry.SoundType.COUNTDOWN_TICK, 0, getTeamsBukkitPlayers(), soundDiff);
            }
        }
    }

    private void startRoundNow() {
        // Cages are removed and survival mode restored for each connected team player before the
        // go title, so fighting is possible as soon as the state changes.
        for (MatchTeamPlayer player : getTeamsConnectedPlayers()) {
            player.destroyCage();
            player.getBukkit().setGameMode(GameMode.SURVIVAL);
        }

        sendTitleToPlayers(Translations.t("match.go.title")[0], Translations.t("match.go.subtitle")[0], 0, 15, 10);
        // Multi-round matches announce a round start; single-round matches announce the match
        // start.
        if (match.getRoundsToWin() > 1) {
            sendMessageToPlayers(Translations.t("round-started"));
        } else {
            sendMessageToPlayers(Translations.t("match-started"));
        }

        SoundRegistry.produceSound(SoundRegistry.SoundType.COUNTDOWN_GO, 0, getTeamsBukkitPlayers());
        // The start sound is given 5 as its delay argument, where the go sound uses 0.
        SoundRegistry.produceSound(SoundRegistry.SoundType.START, 5, getTeamsBukkitPlayers());

        changeState(MatchState.ROUND_IN_PROGRESS);
    }

    private boolean tickSneakToReady() {
        Set<MatchTeamPlayer> players = getTeamsConnectedPlayers();
        // With no connected team players, early start is never triggered.
        if (players.isEmpty()) return false;

        int readyCount = 0;
        for (MatchTeamPlayer player : players) {
            Player bukkit = player.getBukkit();
            if (bukkit != null && bukkit.isSneaking()) {
                sneakedPlayers.add(player.getUniqueId());
            }
            // A player counts as ready after sneaking once in any tick, because the id stays in
            // the set.
            if (sneakedPlayers.contains(player.getUniqueId())) readyCount++;
        }

        // The action bar shows progress each tick, e.g. 2 of 4 ready.
        sendActionBarToPlayers(Translations.t("sneak-to-ready",
                "%amount%", readyCount,
                "%max_amount%", players.size())[0]);

        for (MatchTeamPlayer player : players) {
            if (!sneakedPlayers.contains(player.getUniqueId())) return false;
        }
        return true;
    }

    @Override
    public void stop() {
        // Nothing to clean up on stop
    }

    public void setupPlayersInArena() {
        List<Player> inMatch = new ArrayList<>();

        for (MatchTeam team : match.getTeams()) {
            for (MatchTeamPlayer player : team.getConnectedPlayers()) {
                Player bukkit = player.getBukkit();

                // Adventure mode with full health, food and saturation and no fire holds every
                // team player in the same fresh state during the countdown.
                bukkit.setGameMode(GameMode.ADVENTURE);
                bukkit.setHealth(bukkit.getMaxHealth());
                bukkit.setSaturation(20f);
                bukkit.setFoodLevel(20);
                bukkit.setFireTicks(0);
                bukkit.setItemInUseTicks(0);

                // Cages are built only for team matches; free-for-all players stand free.
                if (!match.getSettings().isFFA()) player.createCage();
                inMatch.add(bukkit);
            }
        }

        // Each online player who is not in the match is hidden from every team player, so
        // outsiders are invisible during the round.
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (match.getPlayersUniqueId().contains(target.getUniqueId())) continue;
            for (Player player : inMatch) {
                if (!player.equals(target)) player.hidePlayer(target);
            }
        }

        // After a delay of 5, each pair of team players is hidden and then shown again, except
        // that ghost targets are left hidden from the others.
        Duels.getScheduler().runSync(() -> {
            for (Player player : getTeamsBukkitPlayers()) {
                for (Player target : getTeamsBukkitPlayers()) {
                    if (player != target) {
                        player.hidePlayer(target);
                        if (!Duels.getGhostHandler().isGhost(target)) {
                            player.showPlayer(target);
                        }
                    }
                }
            }
        }, 5L);

        // Start commands from the mode run only when some are configured, for all team players.
        if (!match.getMode().getStartCommands().isEmpty()) {
            executeCommands(getTeamsPlayers(), match.getMode().getStartCommands());
        }
    }
}
