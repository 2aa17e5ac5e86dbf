/*
 * Represents a player or a party waiting in the unranked queue, wrapping each in a SingletonGroup
 * or a PartyGroup. The chosen player mode and mode identifier are fixed at construction. Queue
 * state is carried only by queueData: markAsQueued creates it and unmarkAsQueued clears it, and
 * both are guarded by Validate.isTrue so the two calls must alternate. getQueuedOptions and
 * getQueuedData carry the same guard, so they are meant to be called only while the profile is
 * queued.
 */
package com.norsavo.phoenixduels.managers.matchs.profiles;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.matchmaking.QueueOptions;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.api.profiles.types.UnrankedProfile;
import com.norsavo.phoenixduels.internal.groups.PartyGroup;
import com.norsavo.phoenixduels.internal.groups.SingletonGroup;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.ProfileQueueData;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.Objects;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.entity.Player;

@Getter
public class UnrankedMatchProfile extends MatchProfileTeam implements UnrankedProfile {

    private final MatchsManager manager;
    private final PlayerMode playerMode;
    private final String selectedModeId;
    private ProfileQueueData queueData;

    public UnrankedMatchProfile(MatchsManager manager, @NonNull Player player, PlayerMode playerMode, String selectedModeId) {
        super(new SingletonGroup(player, true));

        this.manager = manager;
        this.playerMode = playerMode;
        this.selectedModeId = selectedModeId;
    }

    public UnrankedMatchProfile(MatchsManager manager, @NonNull PartyImpl party, PlayerMode playerMode, String selectedModeId) {
        super(new PartyGroup(party, true));

        this.manager = manager;
        this.playerMode = playerMode;
        this.selectedModeId = selectedModeId;
    }

    @Override
    public Mode getSelectedMode() {
        // Looks up the mode by identifier through the global modes manager; a null identifier or
        // an unknown mode both end in the NullPointerException thrown by requireNonNull.
        return Objects.requireNonNull(this.selectedModeId == null ? null : Duels.getModesManager().getModeOrNull(this.selectedModeId));
    }

    @Override
    public QueueOptions getQueuedOptions() {
        Validate.isTrue(isMarkedAsQueued(), "Profile not marked as queued");
        // The options are rebuilt on every call from the stored player mode and mode identifier,
        // with UNRANKED as the profile type.
        return new QueueOptions(ProfileType.UNRANKED, playerMode, null, selectedModeId);
    }

    @Override
    public ProfileQueueData getQueuedData() {
        Validate.isTrue(isMarkedAsQueued(), "Profile not marked as queued");
        return queueData;
    }

    @Override
    public void markAsQueued() {
        Validate.isTrue(!isMarkedAsQueued(), "Profile already marked as queued");
        // Each time the profile is queued it gets a new ProfileQueueData built from this profile,
        // so no earlier queue data is reused.
        queueData = new ProfileQueueData(this);
    }

    @Override
    public void unmarkAsQueued() {
        Validate.isTrue(isMarkedAsQueued(), "Profile not marked as queued");
        queueData = null;
    }

    @Override
    public boolean isMarkedAsQueued() {
        return queueData != null;
    }

    @Override
    public UUID getLeaderUniqueId() {
        // The leader is whatever the wrapped group reports, so for a single player it comes from
        // the SingletonGroup.
        return getGroup().getLeaderUniqueId();
    }
}
