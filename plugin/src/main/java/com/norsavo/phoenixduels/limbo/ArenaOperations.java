package com.norsavo.phoenixduels.limbo;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.handler.betting.BettingSession;
import com.norsavo.phoenixduels.handler.betting.PlayerBet;
import com.norsavo.phoenixduels.lib.common.utils.objects.ListMap;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Turns an accepted challenge into the arguments of a new match.
 */
public final class ArenaOperations {

    private ArenaOperations() {
    }

    /** The items each player put in the challenge's betting session, by player. */
    public static ListMap<UUID, ItemStack> getBettingsAsMap(ChallengeMatchProfile profile) {
        ListMap<UUID, ItemStack> bettings = new ListMap<>();
        BettingSession session = profile.getBettingSession();
        if (session == null) return bettings;
        synchronized (session.getBettings()) {
            for (PlayerBet bet : session.getBettings()) {
                bettings.add(bet.getPlayerUniqueId(), bet.getItemStack());
            }
        }
        return bettings;
    }

    /**
     * The teams of the match: one per team of the challenge, or one per player when it is a free
     * for all. Only accepted players who are online take part.
     */
    public static List<List<Player>> preparePlayersList(ChallengeMatchProfile profile) {
        List<List<Player>> teams = new ArrayList<>();
        for (ChallengeMatchProfile.ChallengeProfileTeam team : profile.getTeams()) {
            // The party's declared free-for-all spectators watch instead of fighting.
            Collection<UUID> spectators = profile.isFreeForAllEnabled() && team.isPartyGroup()
                    ? team.getGroup().asParty().getParty().getFfaSpectators() : List.of();
            List<Player> players = new ArrayList<>();
            for (Participant participant : team.getParticipants().values()) {
                if (spectators.contains(participant.getUniqueId())) continue;
                Player player = participant.isAccepted() ? Bukkit.getPlayer(participant.getUniqueId()) : null;
                if (player != null) players.add(player);
            }
            if (profile.isFreeForAllEnabled()) {
                players.forEach(player -> teams.add(new ArrayList<>(List.of(player))));
            } else if (!players.isEmpty()) {
                teams.add(players);
            }
        }
        return teams;
    }
}
