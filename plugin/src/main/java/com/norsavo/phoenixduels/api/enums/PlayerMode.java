package com.norsavo.phoenixduels.api.enums;

import java.util.EnumSet;

import lombok.Getter;

/**
 * Enum for defining various game modes available to players.
 * Each mode carries a display tag.
 */
@Getter
public enum PlayerMode {

    // Unranked Modes
    UNRANKED_SOLO("Unranked 1v1"),
    UNRANKED_DUO("Unranked 2v2"),
    UNRANKED_TRIO("Unranked 3v3"),
    UNRANKED_QUAD("Unranked 4v4"),

    // Ranked Modes
    RANKED_SOLO("Ranked 1v1"),
    RANKED_DUO("Ranked 2v2"),
    RANKED_TRIO("Ranked 3v3"),
    RANKED_QUAD("Ranked 4v4"),

    // Custom Modes
    CUSTOM_SOLO("Custom 1v1"),
    CUSTOM_DUO("Custom 2v2"),
    CUSTOM_TRIO("Custom 3v3"),
    CUSTOM_QUAD("Custom 4v4"),

    // Party and Challenge Modes
    SOLO_CHALLENGE("Solo Challenge"),
    PARTY_CHALLENGE("Party Challenge"),
    PARTY_FFA("Party FFA"),
    PARTY_TEAM_FIGHT("Party Team Fight"),
    PARTY_MULTI_TEAM_FIGHT("Party Multi Team Fight"),

    // Free-for-all queue of single players
    FFA_QUEUE("FFA Queue");

    private String tag;

    PlayerMode(String tag) {
        this.tag = tag;
    }

    /**
     * Returns an EnumSet of all available player modes.
     *
     * @return an EnumSet containing all PlayerMode values.
     */
    public static EnumSet<PlayerMode> all() {
        // allOf builds a new set on each call, so callers may change it without affecting one
        // another.
        return EnumSet.allOf(PlayerMode.class);
    }

    /**
     * Determines if the mode is a solo mode.
     *
     * @return true if the mode is a solo mode, false otherwise.
     */
    @Deprecated
    public boolean isSolo() {
        // Only these three count as solo; CUSTOM_SOLO returns false.
        switch (this) {
            case UNRANKED_SOLO:
            case RANKED_SOLO:
            case SOLO_CHALLENGE:
                return true;
            default:
                return false;
        }
    }

}
