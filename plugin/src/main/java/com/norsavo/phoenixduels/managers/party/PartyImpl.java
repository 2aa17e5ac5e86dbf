package com.norsavo.phoenixduels.managers.party;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.internal.Translations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * A party: its leader, the members who joined and the players invited but not joined yet (not
 * accepted participants), plus the team picks of the party fight menus, kept between openings.
 * The mutators are meant for PartyManager, which keeps the lookup table in step.
 */
@Getter
public class PartyImpl {

    /**
     * Joined member UUID to party. Invited players are not in it until they join.
     */
    public static final Map<UUID, PartyImpl> PARTIES_PLAYERS_LOOKUP_TABLE = new ConcurrentHashMap<>();

    private final UUID uniqueId = UUID.randomUUID();
    @Setter
    private UUID leaderUniqueId;
    @Getter(AccessLevel.NONE)
    private final Map<UUID, PartyParticipant> participants = new LinkedHashMap<>();
    @Setter
    private boolean disbanded;

    // Team picks of the party fight menus, edited in place by them.
    private final List<Set<UUID>> ffaRoster = new ArrayList<>();
    private final Set<UUID> ffaSpectators = new LinkedHashSet<>();
    private final List<Set<UUID>> teamFightAssignments = new ArrayList<>();
    private final Set<UUID> teamFightSpectators = new LinkedHashSet<>();
    private final List<Set<UUID>> multiTeamAssignments = new ArrayList<>();
    private final Set<UUID> multiTeamSpectators = new LinkedHashSet<>();

    public PartyImpl(Player leader) {
        this.leaderUniqueId = leader.getUniqueId();
        this.participants.put(leader.getUniqueId(), new PartyParticipant(leader.getUniqueId(), leader.getName(), true));
    }

    public boolean isLeader(Player player) {
        return isLeader(player.getUniqueId());
    }

    public boolean isLeader(UUID uniqueId) {
        return leaderUniqueId.equals(uniqueId);
    }

    /**
     * Joined or invited.
     */
    public boolean isParticipant(UUID uniqueId) {
        return participants.containsKey(uniqueId);
    }

    public boolean isMember(UUID uniqueId) {
        PartyParticipant participant = participants.get(uniqueId);
        return participant != null && participant.isAccepted();
    }

    public boolean isInvited(UUID uniqueId) {
        PartyParticipant participant = participants.get(uniqueId);
        return participant != null && !participant.isAccepted();
    }

    public Participant getParticipant(UUID uniqueId) {
        return participants.get(uniqueId);
    }

    /**
     * Joined members and invited players, in the order they came.
     */
    public Map<UUID, Participant> getParticipants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(participants));
    }

    /**
     * Joined members only, the leader first.
     */
    public Map<UUID, Participant> getMembers() {
        Map<UUID, Participant> members = new LinkedHashMap<>();
        members.put(leaderUniqueId, participants.get(leaderUniqueId));
        participants.forEach((uniqueId, participant) -> {
            if (participant.isAccepted()) members.putIfAbsent(uniqueId, participant);
        });
        return Collections.unmodifiableMap(members);
    }

    public int countParticipants() {
        return participants.size();
    }

    public List<Player> getOnlineMembers() {
        List<Player> online = new ArrayList<>();
        for (UUID uniqueId : getMembers().keySet()) {
            Player player = Bukkit.getPlayer(uniqueId);
            if (player != null) online.add(player);
        }
        return online;
    }

    /**
     * Sends the lines to every online member.
     */
    public void sendMessage(String... message) {
        for (Player player : getOnlineMembers())
            Translations.send(player, message);
    }

    /**
     * The epoch millisecond a pending invitation was sent, or -1 when the player is not invited.
     */
    public long getInvitedAt(UUID uniqueId) {
        PartyParticipant participant = participants.get(uniqueId);
        return participant == null || participant.isAccepted() ? -1 : participant.invitedAt;
    }

    public void addInvited(Player player) {
        participants.put(player.getUniqueId(), new PartyParticipant(player.getUniqueId(), player.getName(), false));
    }

    public void markJoined(UUID uniqueId) {
        participants.get(uniqueId).accepted = true;
    }

    /**
     * Drops the player from the participants and from every team pick.
     */
    public void removeParticipant(UUID uniqueId) {
        participants.remove(uniqueId);
        for (List<Set<UUID>> teams : List.of(ffaRoster, teamFightAssignments, multiTeamAssignments))
            for (Set<UUID> team : teams)
                team.remove(uniqueId);
        ffaSpectators.remove(uniqueId);
        teamFightSpectators.remove(uniqueId);
        multiTeamSpectators.remove(uniqueId);
    }

    /**
     * A joined member or an invited player.
     */
    @Getter
    private static final class PartyParticipant implements Participant {
        private final UUID uniqueId;
        private final String name;
        private boolean accepted;
        private final long invitedAt = System.currentTimeMillis();

        private PartyParticipant(UUID uniqueId, String name, boolean accepted) {
            this.uniqueId = uniqueId;
            this.name = name;
            this.accepted = accepted;
        }

        @Override
        public boolean isOnline() {
            return Bukkit.getPlayer(uniqueId) != null;
        }
    }
}
