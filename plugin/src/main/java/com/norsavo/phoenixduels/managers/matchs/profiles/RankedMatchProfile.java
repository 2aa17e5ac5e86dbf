/*
 * Holds one ranked queue entry, either a single player or a party wrapped as a group, together
 * with the chosen player mode and mode id. The queue side works through markAsQueued,
 * getQueuedData, getQueuedOptions and unmarkAsQueued, and the order matters: marking an already
 * queued profile, or reading or unmarking one that is not queued, fails the Validate check.
 * getRating averages the members' cached ratings for the selected mode, and getSelectedMode looks
 * the mode id up again on every call.
 */
package com.norsavo.phoenixduels.managers.matchs.profiles;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.matchmaking.QueueOptions;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.internal.groups.PartyGroup;
import com.norsavo.phoenixduels.internal.groups.SingletonGroup;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.ProfileQueueData;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.Objects;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.entity.Player;

/**
 * A player or a party queued for ranked matches of one mode. Like the unranked profile, it is
 * queued exactly while queueData is set.
 */
@Getter
public class RankedMatchProfile extends MatchProfileTeam implements MatchProfile {

    private final MatchsManager manager;
    private final PlayerMode playerMode;
    private final String selectedModeId;
    private ProfileQueueData queueData;

    public RankedMatchProfile(MatchsManager manager, @NonNull Player player, PlayerMode playerMode, String selectedModeId) {
        super(new SingletonGroup(player, true));

        this.manager = manager;
        this.playerMode = playerMode;
        this.selectedModeId = selectedModeId;
    }

    public RankedMatchProfile(MatchsManager manager, @NonNull PartyImpl party, PlayerMode playerMode, String selectedModeId) {
        super(new PartyGroup(party, true));

        this.manager = manager;
        this.playerMode = playerMode;
        this.selectedModeId = selectedModeId;
    }

    @Override
    public ProfileType getType() {
        return ProfileType.RANKED;
    }

    @Override
    public Mode getSelectedMode() {
        // The mode is looked up on each call, so a null id, or an id the modes manager does not
        // know, ends in a NullPointerException from requireNonNull.
        return Objects.requireNonNull(this.selectedModeId == null ? null : Duels.getModesManager().getModeOrNull(this.selectedModeId));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Participant> T getParticipant(UUID uniqueId) {
        // The cast is unchecked, so asking for the wrong T fails with a ClassCastException at the
        // caller; an unknown id gives null.
        return (T) getParticipants().get(uniqueId);
    }

    @Override
    public int countParticipants() {
        return getParticipants().size();
    }

    /**
     * The members' average rating in the selected mode. Members whose data is not loaded count
     * with the default rating.
     */
    public int getRating() {
        int defaultRating = Duels.getEloRanking().getDefaultRating();
        int sum = 0;
        int count = 0;
        for (UUID uniqueId : getMembers().keySet()) {
            PlayerData data = Duels.getPlayersManager().getPlayerIfCached(uniqueId, false);
            // A member with no cached data, or with no rating in this mode, adds the default
            // rating, so unloaded members pull the average toward it.
            sum += data == null ? defaultRating : data.getRankingScore(selectedModeId, defaultRating);
            count++;
        }
        // Float division and then rounding, for example ratings 1000 and 1001 give 2001 / 2 =
        // 1000.5, which rounds to 1001; with no members, the default is returned.
        return count == 0 ? defaultRating : Math.round((float) sum / count);
    }

    @Override
    public QueueOptions getQueuedOptions() {
        Validate.isTrue(isMarkedAsQueued(), "Profile not marked as queued");
        // A new options object is built from the fields on each call.
        return new QueueOptions(ProfileType.RANKED, playerMode, null, selectedModeId);
    }

    @Override
    public ProfileQueueData getQueuedData() {
        Validate.isTrue(isMarkedAsQueued(), "Profile not marked as queued");
        return queueData;
    }

    @Override
    public void markAsQueued() {
        Validate.isTrue(!isMarkedAsQueued(), "Profile already marked as queued");
        // A fresh ProfileQueueData is made each time the profile is queued, so data from an
        // earlier queueing is not reused.
        queueData = new ProfileQueueData(this);
    }

    @Override
    public void unmarkAsQueued() {
        Validate.isTrue(isMarkedAsQueued(), "Profile not marked as queued");
        // Clearing the field is what makes isMarkedAsQueued false again.
        queueData = null;
    }

    @Override
    public boolean isMarkedAsQueued() {
        return queueData != null;
    }

    @Override
    public UUID getLeaderUniqueId() {
        return getGroup().getLeaderUniqueId();
    }
}
