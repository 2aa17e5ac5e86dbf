package com.norsavo.phoenixduels.managers.matchs.profiles;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.GameTeam;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.api.queue.QueueData;
import com.norsavo.phoenixduels.api.queue.QueueOptions;
import com.norsavo.phoenixduels.handler.betting.BettingSession;
import com.norsavo.phoenixduels.internal.groups.Group;
import com.norsavo.phoenixduels.managers.modes.Mode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.bukkit.entity.Player;

/**
 * A challenge: one player or party against another (or, in a party fight, teams of one party),
 * with the match settings the challenger picked. The first team is the challenger's; the second is
 * set when the challenge is accepted. Challenges are started directly and never queued.
 */
@Getter
@Setter
public class ChallengeMatchProfile implements MatchProfile {

    /**
     * Identifies the challenge, e.g. as the key of its betting session.
     */
    @Setter(AccessLevel.NONE)
    private final UUID uniqueId = UUID.randomUUID();
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private final List<ChallengeProfileTeam> teams = new ArrayList<>();

    private String selectedModeId;
    /**
     * Null picks a random map that allows the mode.
     */
    private String selectedMapId;
    private int roundsToWin = 1;
    private boolean freeForAllEnabled;
    private boolean externalSpectatorEnabled = true;
    private boolean itemsBettingEnabled;
    private double moneyWager;
    /**
     * Set once the players were handed over to a match.
     */
    private boolean disbanded;
    @Setter(AccessLevel.NONE)
    private BettingSession bettingSession;

    /**
     * @param second the challenged side, or null until the challenge is accepted
     */
    public ChallengeMatchProfile(@NonNull Group first, Group second) {
        teams.add(new ChallengeProfileTeam(first));
        if (second != null)
            teams.add(new ChallengeProfileTeam(second));
    }

    /**
     * A fight between two or more teams, e.g. the teams of a party fight.
     */
    public ChallengeMatchProfile(@NonNull List<? extends Group> groups) {
        for (Group group : groups)
            teams.add(new ChallengeProfileTeam(group));
    }

    /**
     * Sets the group playing on the given side, e.g. the challenged side once it accepted.
     */
    public void setTeam(GameTeam side, @NonNull Group group) {
        if (side.ordinal() < teams.size())
            teams.set(side.ordinal(), new ChallengeProfileTeam(group));
        else
            teams.add(new ChallengeProfileTeam(group));
    }

    /**
     * The team on the given side, or null when that side is not set yet.
     */
    public ChallengeProfileTeam getTeam(GameTeam side) {
        return side.ordinal() < teams.size() ? teams.get(side.ordinal()) : null;
    }

    public List<ChallengeProfileTeam> getTeams() {
        return Collections.unmodifiableList(teams);
    }

    /**
     * The side of a participant of a two-sided challenge, or null.
     */
    public GameTeam getParticipantSide(UUID uniqueId) {
        for (GameTeam side : GameTeam.values()) {
            ChallengeProfileTeam team = getTeam(side);
            if (team != null && team.getParticipants().containsKey(uniqueId))
                return side;
        }
        return null;
    }

    @Override
    public ProfileType getType() {
        return ProfileType.CHALLENGE;
    }

    /**
     * Free-for-all when enabled; several teams, or two teams of the same party, make a party
     * fight; two single players a solo challenge; anything else a party challenge.
     */
    @Override
    public PlayerMode getPlayerMode() {
        if (freeForAllEnabled)
            return PlayerMode.PARTY_FFA;
        if (teams.size() > 2)
            return PlayerMode.PARTY_MULTI_TEAM_FIGHT;

        ChallengeProfileTeam first = teams.get(0);
        ChallengeProfileTeam second = teams.size() > 1 ? teams.get(1) : null;
        if (!first.isPartyGroup() && (second == null || !second.isPartyGroup()))
            return PlayerMode.SOLO_CHALLENGE;
        if (second != null && first.isPartyGroup() && second.isPartyGroup()
                && first.getGroup().asParty().getParty() == second.getGroup().asParty().getParty())
            return PlayerMode.PARTY_TEAM_FIGHT;
        return PlayerMode.PARTY_CHALLENGE;
    }

    /**
     * Null when no mode is selected or the selected one no longer exists.
     */
    @Override
    public Mode getSelectedMode() {
        return selectedModeId == null ? null : Duels.getModesManager().getModeOrNull(selectedModeId);
    }

    @Override
    public void markAsQueued() {
        throw new IllegalStateException("Challenges are never queued");
    }

    @Override
    public void unmarkAsQueued() {
        throw new IllegalStateException("Challenges are never queued");
    }

    @Override
    public boolean isMarkedAsQueued() {
        return false;
    }

    @Override
    public QueueOptions getQueuedOptions() {
        return null;
    }

    @Override
    public QueueData getQueuedData() {
        return null;
    }

    @Override
    public void sendMessage(String... messages) {
        for (ChallengeProfileTeam team : teams)
            team.sendMessage(messages);
    }

    @Override
    public UUID getLeaderUniqueId() {
        return teams.get(0).getGroup().getLeaderUniqueId();
    }

    public boolean isLeader(Participant participant) {
        return participant.getUniqueId().equals(getLeaderUniqueId());
    }

    public boolean isMember(UUID uniqueId) {
        return getMembers().containsKey(uniqueId);
    }

    @Override
    public Map<UUID, Participant> getParticipants() {
        Map<UUID, Participant> participants = new LinkedHashMap<>();
        for (ChallengeProfileTeam team : teams)
            participants.putAll(team.getParticipants());
        return Collections.unmodifiableMap(participants);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Participant> T getParticipant(UUID uniqueId) {
        return (T) getParticipants().get(uniqueId);
    }

    @Override
    public int countParticipants() {
        return getParticipants().size();
    }

    @Override
    public Map<UUID, Participant> getMembers() {
        Map<UUID, Participant> members = new LinkedHashMap<>();
        for (ChallengeProfileTeam team : teams)
            members.putAll(team.getMembers());
        return Collections.unmodifiableMap(members);
    }

    @Override
    public List<Player> getOnlineMembers() {
        List<Player> members = new ArrayList<>();
        for (ChallengeProfileTeam team : teams)
            members.addAll(team.getOnlineMembers());
        return members;
    }

    /**
     * True while no betting session runs, or once it is over.
     */
    public boolean isBettingOver() {
        return bettingSession == null || bettingSession.isOver();
    }

    /**
     * Setters reserved for the betting handler.
     */
    public Unsafe unsafe() {
        return new Unsafe();
    }

    public class Unsafe {

        public void setBettingSession(BettingSession session) {
            bettingSession = session;
        }
    }

    /**
     * One side of the challenge.
     */
    public static class ChallengeProfileTeam extends MatchProfileTeam {

        public ChallengeProfileTeam(Group group) {
            super(group);
        }
    }
}
