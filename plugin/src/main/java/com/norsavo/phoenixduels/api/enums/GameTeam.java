package com.norsavo.phoenixduels.api.enums;

/**
 * One of the two sides of a challenge.
 */
public enum GameTeam {
    FIRST,
    SECOND;

    public GameTeam opposite() {
        return this == FIRST ? SECOND : FIRST;
    }
}
