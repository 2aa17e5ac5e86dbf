package com.norsavo.phoenixduels.managers.matchs.matchmaker;

import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.queue.QueueData;
import com.norsavo.phoenixduels.managers.matchs.profiles.RankedMatchProfile;

import lombok.Getter;

/**
 * A profile's entry in a queue, made each time the profile is marked as queued.
 */
@Getter
public class ProfileQueueData implements QueueData {

    private final MatchProfile profile;
    private final long queuedAt;

    public ProfileQueueData(MatchProfile profile) {
        this.profile = profile;
        this.queuedAt = System.currentTimeMillis();
    }

    /**
     * The rating the matchmaker compares; 0 for unranked profiles.
     */
    public int getRating() {
        return profile instanceof RankedMatchProfile ? ((RankedMatchProfile) profile).getRating() : 0;
    }
}
