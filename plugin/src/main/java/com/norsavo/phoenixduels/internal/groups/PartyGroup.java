package com.norsavo.phoenixduels.internal.groups;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.managers.party.PartyImpl;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

/**
 * A whole party as one side; its joined members play, read from the party each time so later
 * joins and leaves count.
 */
@Getter
public class PartyGroup extends Group {

    private final PartyImpl party;

    public PartyGroup(@NonNull PartyImpl party, boolean accepted) {
        super(accepted);
        this.party = party;
    }

    @Override
    public Map<UUID, Participant> getParticipants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(party.getMembers()));
    }

    @Override
    public Map<UUID, Participant> getMembers() {
        return accepted ? getParticipants() : Collections.emptyMap();
    }

    @Override
    public UUID getLeaderUniqueId() {
        return party.getLeaderUniqueId();
    }
}
