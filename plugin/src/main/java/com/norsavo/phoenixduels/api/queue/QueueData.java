package com.norsavo.phoenixduels.api.queue;

import com.norsavo.phoenixduels.api.profiles.MatchProfile;

/**
 * A profile's entry in a matchmaking queue.
 */
public interface QueueData {

    MatchProfile getProfile();

    /**
     * When the profile entered the queue, in milliseconds.
     */
    long getQueuedAt();
}
