/*
 * Fixes an unranked profile's type and answers participant lookups and counts from the participant
 * map alone, so an implementer supplies only that map.
 */
package com.norsavo.phoenixduels.api.profiles.types;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.profiles.ProfileType;

import java.util.UUID;

/**
 * A player or party queued for unranked matches.
 */
public interface UnrankedProfile extends MatchProfile {

    @Override
    default ProfileType getType() {
        return ProfileType.UNRANKED;
    }

    @Override
    @SuppressWarnings("unchecked")
    default <T extends Participant> T getParticipant(UUID uniqueId) {
        // Gives null for an unknown id; the cast is unchecked, so asking for the wrong type fails
        // only where the caller uses the result.
        return (T) getParticipants().get(uniqueId);
    }

    @Override
    default int countParticipants() {
        return getParticipants().size();
    }
}
