/*
 * Gives match phases shortcuts into their ArenaMatch: every default method except executeCommands
 * forwards straight to the match returned by getMatch, so an implementor only has to supply that
 * one method. executeCommands is the only default with logic of its own; it runs console commands
 * once per player.
 */
package com.norsavo.phoenixduels.managers.matchs.match.internal;

import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public interface MatchPhaseHelper {

    /**
     * Each default below calls this afresh on every use, so results always reflect whatever match
     * it returns at that moment.
     */
    ArenaMatch getMatch();

    default MatchState getState() {
        return getMatch().getState();
    }

    default Set<MatchTeamPlayer> getTeamsPlayers() {
        return getMatch().getTeamsPlayers();
    }

    default Set<MatchAbstractPlayer> getConnectedPlayers() {
        return getMatch().getConnectedPlayers();
    }

    default Set<MatchTeamPlayer> getTeamsConnectedPlayers() {
        return getMatch().getTeamsConnectedPlayers();
    }

    default Set<MatchTeamPlayer> getTeamsAlivePlayers() {
        return getMatch().getTeamsAlivePlayers();
    }

    default Set<Player> getTeamsBukkitPlayers() {
        return getMatch().getTeamsBukkitPlayers();
    }

    default List<MatchTeam> getAliveTeams() {
        return getMatch().getAliveTeams();
    }

    default List<MatchTeam> getConnectedTeams() {
        return getMatch().getConnectedTeams();
    }

    default List<MatchTeam> getOppositeTeams(MatchTeam team) {
        return getMatch().getOppositeTeams(team);
    }

    default void sendTitleToPlayers(String title, String subtitle, int in, int mid, int out) {
        getMatch().sendTitleToPlayers(title, subtitle, in, mid, out);
    }

    default void sendTitleToPlayers(MatchTeam team, String title, String subtitle, int in, int mid, int out) {
        getMatch().sendTitleToPlayers(team, title, subtitle, in, mid, out);
    }

    default void sendActionBarToPlayers(String message) {
        getMatch().sendActionBarToPlayers(message);
    }

    default void sendMessageToPlayers(String... message) {
        getMatch().sendMessageToPlayers(message);
    }

    /**
     * For every player that has an online Bukkit handle, each command is dispatched in list order
     * from the console sender after placeholders are filled for that player. Players whose
     * getBukkit is null are skipped silently, and an empty command list does nothing.
     */
    default void executeCommands(Collection<MatchTeamPlayer> players, List<String> commands) {
        for (MatchTeamPlayer player : players) {
            final Player bukkit = player.getBukkit();
            if (bukkit == null) continue;

            for (String c : commands) {
                // Only one leading slash is removed: "/say hi" becomes "say hi", while "//x"
                // becomes "/x".
                final String command = c.startsWith("/") ? c.substring(1) : c;
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Placeholders.setPlaceholders(command, bukkit));
            }
        }
    }

}
