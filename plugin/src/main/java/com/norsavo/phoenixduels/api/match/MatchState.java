package com.norsavo.phoenixduels.api.match;

/**
 * The phases a match goes through, round by round.
 */
public enum MatchState {
    NOT_STARTED,
    ROUND_START,
    ROUND_IN_PROGRESS,
    POST_ROUND,
    ROUND_END,
    FINISHED
}
