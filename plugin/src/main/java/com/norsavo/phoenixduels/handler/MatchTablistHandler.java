package com.norsavo.phoenixduels.handler;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.events.MatchPlayerLeaveEvent;
import com.norsavo.phoenixduels.api.events.MatchSpectatorJoinEvent;
import com.norsavo.phoenixduels.api.events.MatchSpectatorLeaveEvent;
import com.norsavo.phoenixduels.api.events.MatchStartEvent;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * When tablist scoping is enabled, each arena member sees only that arena's players and
 * spectators. Every handler returns at once when scoping is off.
 */
public class MatchTablistHandler implements Listener {

    private final PhoenixDuels plugin;

    public MatchTablistHandler(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() {
        this.plugin.getEventBus().registerListener(this);
    }

    @EventHandler
    public void onMatchStart(MatchStartEvent event) {
        if (!isEnabled()) return;
        // The cast assumes the event's match is an ArenaMatch; any other match type throws
        // ClassCastException.
        ArenaMatch match = (ArenaMatch) event.getMatch();
        for (Player member : arenaMembers(match)) {
            applyScope(member, match);
        }
    }

    @EventHandler
    public void onSpectatorJoin(MatchSpectatorJoinEvent event) {
        if (!isEnabled()) return;
        ArenaMatch match = (ArenaMatch) event.getMatch();
        Player joined = event.getPlayer();

        // The joining spectator only sees the rest of the arena.
        applyScope(joined, match);

        // Existing members (and prior spectators) must see the new spectator.
        showToExistingMembers(joined, match);

        if (Duels.getConfiguration().isMatchCustomNametagsEnabled()) {
            // One team per arena holds its spectators. The nametag handler cuts the key to 16
            // characters.
            String spectatorTeamKey = "~" + match.getArena().getIdentifier() + "_spectators";
            Duels.getNametagHandler().setNametagPreffix(joined, spectatorTeamKey, Duels.getConfiguration().getMatchSpectatorTablistPrefix(), null);
        }
    }

    @EventHandler
    public void onSpectatorLeave(MatchSpectatorLeaveEvent event) {
        if (!isEnabled()) return;
        ArenaMatch match = (ArenaMatch) event.getMatch();
        Player left = event.getPlayer();

        // The remaining members lose sight of the departing spectator…
        hideFromRemainingMembers(left, match);

        // …and the departing spectator regains visibility of every non-ghost player.
        restoreFullVisibility(left);

        // Drop their nametag prefix as well.
        Duels.getNametagHandler().removeNametagPreffix(left);
    }

    @EventHandler
    public void onMatchPlayerLeave(MatchPlayerLeaveEvent event) {
        if (!isEnabled()) return;
        // The arena's remaining members no longer see the departed player.
        hideFromRemainingMembers(event.getPlayer(), (ArenaMatch) event.getMatch());
    }

    private boolean isEnabled() {
        return Duels.getConfiguration().isMatchTablistScopingEnabled();
    }

    /**
     * Returns every player currently considered inside the match's arena: the
     * match's team players plus any connected player spectating it.
     */
    private Set<Player> arenaMembers(ArenaMatch match) {
        // The set keeps one copy of a player who is both a team player and a spectator.
        Set<Player> members = new HashSet<>(match.getTeamsBukkitPlayers());

        for (MatchAbstractPlayer connected : match.getConnectedPlayers()) {
            Player bukkit = connected.getBukkit();
            // Connected players with no Bukkit player are skipped.
            if (bukkit != null && match.isSpectating(bukkit)) {
                members.add(bukkit);
            }
        }
        return members;
    }

    /**
     * Hides every other online player from {@code viewer} except the arena
     * members (players + spectators).
     */
    private void applyScope(Player viewer, ArenaMatch match) {
        Set<Player> members = arenaMembers(match);
        // Every online player outside this arena is hidden from the viewer, including players in
        // other matches.
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.equals(viewer)) continue;
            if (Duels.getGhostHandler().isGhost(other) && !Duels.getGhostHandler().isGhost(viewer)) continue;
            if (members.contains(other)) {
                viewer.showPlayer(other);
            } else {
                viewer.hidePlayer(other);
            }
        }
    }

    /**
     * Reveals a newly-joined viewer to every existing arena member, since
     * {@link #applyScope} only changes what the joining viewer sees.
     * Ghost spectators are not revealed.
     */
    private void showToExistingMembers(Player joined, ArenaMatch match) {
        // A ghost spectator still gets its own view scoped but stays invisible to the others.
        if (Duels.getGhostHandler().isGhost(joined)) return;
        for (Player member : arenaMembers(match)) {
            if (!member.equals(joined)) {
                member.showPlayer(joined);
            }
        }
    }

    /**
     * Goes over the members at the moment of the call. The departed player is skipped if still
     * listed, so nobody is told to hide themselves.
     */
    private void hideFromRemainingMembers(Player departed, ArenaMatch match) {
        for (Player member : arenaMembers(match)) {
            if (!member.equals(departed)) {
                member.hidePlayer(departed);
            }
        }
    }

    /**
     * Makes {@code player} see every other online player again, except ghosts.
     */
    private void restoreFullVisibility(Player player) {
        for (Player other : Bukkit.getOnlinePlayers()) {
            // Ghosts stay hidden even after full visibility is restored.
            if (other.equals(player) || Duels.getGhostHandler().isGhost(other)) continue;
            player.showPlayer(other);
        }
    }
}
