package com.norsavo.phoenixduels.managers.matchs.match.team;

import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;

import org.bukkit.entity.Player;

/**
 * One team of a match, with its colour and players. Teams are compared by identity.
 */
@Getter
public class MatchTeam {

    private final ArenaMatch match;
    private final TeamColor color;
    private final List<MatchTeamPlayer> players;

    public MatchTeam(ArenaMatch match, TeamColor color, List<Player> players) {
        // The match is set first: each MatchTeamPlayer reads it from this team when built.
        this.match = match;
        this.color = color;
        this.players = new ArrayList<>();
        for (Player player : players)
            this.players.add(new MatchTeamPlayer(this, player));
    }

    public List<MatchTeamPlayer> getConnectedPlayers() {
        return players.stream().filter(player -> !player.isDisconnected()).collect(Collectors.toList());
    }

    public List<MatchTeamPlayer> getAlivePlayers() {
        return players.stream().filter(MatchTeamPlayer::isAlive).collect(Collectors.toList());
    }

    /**
     * The online players of the team who are still in the match.
     */
    public List<Player> getBukkitPlayers() {
        List<Player> bukkitPlayers = new ArrayList<>();
        for (MatchTeamPlayer player : getConnectedPlayers()) {
            Player bukkit = player.getBukkit();
            if (bukkit != null)
                bukkitPlayers.add(bukkit);
        }
        return bukkitPlayers;
    }

    public Set<UUID> getPlayersUniqueId() {
        return players.stream().map(MatchTeamPlayer::getUniqueId).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public boolean containsPlayer(UUID uniqueId) {
        for (MatchTeamPlayer player : players)
            if (player.getUniqueId().equals(uniqueId))
                return true;
        return false;
    }

    public int getKills() {
        return players.stream().mapToInt(MatchTeamPlayer::getKills).sum();
    }

    public int getTotalKills() {
        return getKills();
    }

    /**
     * The player's name for a one-player team, otherwise the coloured team name, e.g. "§cRed Team".
     */
    public String toDisplayString() {
        if (players.size() == 1)
            return players.get(0).getName();
        return color.getChatColor() + color.getName() + " Team";
    }

    /**
     * The name-tag prefix of the team's players.
     */
    public String getDisplayName() {
        return match.getArena().getTeamPrefix(color);
    }
}
