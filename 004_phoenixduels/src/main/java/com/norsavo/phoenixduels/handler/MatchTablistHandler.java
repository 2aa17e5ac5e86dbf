/*
 * Limits which players each match participant and spectator can see while tablist scoping is
 * enabled in the configuration. It reacts to match start, spectator join, spectator leave and
 * player leave events from the plugin's event bus. A match's members are its team players plus its
 * connected spectators; members are shown each other, and everyone else is hidden from them.
 * Ghosts set by the ghost handler stay out of non-ghost views, and spectators also get a per-arena
 * nametag prefix when custom nametags are on. Every handler casts the event's match to ArenaMatch,
 * so these events must carry arena matches.
 */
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

public class MatchTablistHandler implements Listener {

    private final PhoenixDuels plugin;

    public MatchTablistHandler(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() {
        plugin.getEventBus().registerListener(this);
    }

    @EventHandler
    public void onMatchStart(MatchStartEvent event) {
        if (!isEnabled()) return;
        ArenaMatch match = (ArenaMatch) event.getMatch();
        for (Player member : arenaMembers(match))
            applyScope(member, match);
    }

    @EventHandler
    public void onSpectatorJoin(MatchSpectatorJoinEvent event) {
        if (!isEnabled()) return;
        ArenaMatch match = (ArenaMatch) event.getMatch();
        Player joined = event.getPlayer();
        applyScope(joined, match);
        showToExistingMembers(joined, match);

        // The key becomes a scoreboard team name that the nametag handler trims to 16 characters.
        // For an arena id "duel1" the 17-character key "~duel1_spectators" becomes the team
        // "~duel1_spectator".
        if (Duels.getConfiguration().isMatchCustomNametagsEnabled()) {
            String spectatorTeamKey = "~" + match.getArena().getIdentifier() + "_spectators";
            Duels.getNametagHandler().setNametagPreffix(joined, spectatorTeamKey, Duels.getConfiguration().getMatchSpectatorTablistPrefix());
        }
    }

    @EventHandler
    public void onSpectatorLeave(MatchSpectatorLeaveEvent event) {
        if (!isEnabled()) return;
        ArenaMatch match = (ArenaMatch) event.getMatch();
        Player left = event.getPlayer();
        // The leaver is hidden from the remaining members before their own view is restored. If
        // the match still lists the leaver, the equality check in hideFromRemainingMembers skips
        // them.
        hideFromRemainingMembers(left, match);
        restoreFullVisibility(left);
        Duels.getNametagHandler().removeNametagPreffix(left);
    }

    @EventHandler
    public void onMatchPlayerLeave(MatchPlayerLeaveEvent event) {
        if (!isEnabled()) return;
        hideFromRemainingMembers(event.getPlayer(), (ArenaMatch) event.getMatch());
    }

    private boolean isEnabled() {
        return Duels.getConfiguration().isMatchTablistScopingEnabled();
    }

    /**
     * Team players are taken as given, while connected players are added only when they have a
     * Bukkit player and are spectating.
     */
    private Set<Player> arenaMembers(ArenaMatch match) {
        Set<Player> members = new HashSet<>(match.getTeamsBukkitPlayers());
        for (MatchAbstractPlayer connected : match.getConnectedPlayers()) {
            Player bukkit = connected.getBukkit();
            if (bukkit == null) continue;
            if (match.isSpectating(bukkit))
                members.add(bukkit);
        }
        return members;
    }

    private void applyScope(Player viewer, ArenaMatch match) {
        Set<Player> members = arenaMembers(match);
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.equals(viewer)) continue;
            // For a non-ghost viewer, a ghost is left untouched, so this pass cannot reveal a
            // player the ghost handler hid. For a viewer in a match with A and B, an online C
            // outside the match is hidden while A and B are shown.
            if (Duels.getGhostHandler().isGhost(other) && !Duels.getGhostHandler().isGhost(viewer)) continue;
            if (members.contains(other))
                viewer.showPlayer(other);
            else
                viewer.hidePlayer(other);
        }
    }

    private void showToExistingMembers(Player joined, ArenaMatch match) {
        // A ghost joining as a spectator is not shown to members, so it stays invisible as the
        // ghost handler left it.
        if (Duels.getGhostHandler().isGhost(joined)) return;
        for (Player member : arenaMembers(match)) {
            if (member.equals(joined)) continue;
            member.showPlayer(joined);
        }
    }

    private void hideFromRemainingMembers(Player departed, ArenaMatch match) {
        for (Player member : arenaMembers(match)) {
            if (member.equals(departed)) continue;
            member.hidePlayer(departed);
        }
    }

    private void restoreFullVisibility(Player player) {
        // Shows every online non-ghost to the player, undoing the hides made by applyScope. Ghosts
        // stay hidden from the player.
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.equals(player)) continue;
            if (Duels.getGhostHandler().isGhost(other)) continue;
            player.showPlayer(other);
        }
    }
}
