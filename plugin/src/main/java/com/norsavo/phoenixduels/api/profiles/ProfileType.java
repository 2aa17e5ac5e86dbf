package com.norsavo.phoenixduels.api.profiles;

/**
 * How a match was arranged: a challenge between players or parties, or a queue.
 */
public enum ProfileType {
    RANKED,
    UNRANKED,
    CHALLENGE
}
