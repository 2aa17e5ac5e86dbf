package com.norsavo.phoenixduels.internal.groups;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.managers.party.PartyImpl;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;

/**
 * Part of a party playing as one team in a fight inside the party. Only the listed players who are
 * still members of the party take part; the team is led by the party leader when they are on it,
 * else by its first player.
 */
public class PartyTeamGroup extends PartyGroup {

    private final Set<UUID> team;

    public PartyTeamGroup(@NonNull PartyImpl party, @NonNull Set<UUID> members, boolean accepted) {
        super(party, accepted);
        this.team = new LinkedHashSet<>(members);
    }

    @Override
    public Map<UUID, Participant> getParticipants() {
        Map<UUID, Participant> participants = new LinkedHashMap<>();
        getParty().getMembers().forEach((uniqueId, participant) -> {
            if (team.contains(uniqueId)) participants.put(uniqueId, participant);
        });
        return Collections.unmodifiableMap(participants);
    }

    @Override
    public UUID getLeaderUniqueId() {
        UUID leader = getParty().getLeaderUniqueId();
        if (team.contains(leader)) return leader;
        return team.stream().filter(getParticipants()::containsKey).findFirst().orElse(leader);
    }
}
