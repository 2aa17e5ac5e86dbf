package com.norsavo.phoenixduels.internal.groups;

import com.norsavo.phoenixduels.api.participable.Participant;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;

import org.bukkit.entity.Player;

/**
 * One player on their own, who leads their side. Until the group accepts, the player is a pending
 * participant and not yet a member.
 */
public class SingletonGroup extends Group {

    private final Participant participant;

    public SingletonGroup(@NonNull Player player, boolean accepted) {
        super(accepted);
        this.participant = new GroupParticipant(player.getUniqueId(), player.getName(), this);
    }

    @Override
    public Map<UUID, Participant> getParticipants() {
        return Collections.singletonMap(participant.getUniqueId(), participant);
    }

    @Override
    public Map<UUID, Participant> getMembers() {
        return accepted ? getParticipants() : Collections.emptyMap();
    }

    @Override
    public UUID getLeaderUniqueId() {
        return participant.getUniqueId();
    }
}
