package com.norsavo.phoenixduels.managers.stats;

import com.norsavo.phoenixduels.managers.StatsManager;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * A player's totals for one match type over one period, summed from the match history by
 * StatsManager. All totals are 0 until it is filled.
 */
@Getter
@Setter
public class PlayerStats {

    private final UUID uniqueId;
    private String name;
    private final StatsManager.Period period;
    private final MatchType type;
    private int totalWins;
    private int totalLosses;
    private int totalDraws;
    private int totalKills;
    private int totalDeaths;
    /** When the totals were last read from the database; 0 means never. */
    private volatile long updatedAt;

    public PlayerStats(UUID uniqueId, String name, StatsManager.Period period, MatchType type) {
        this.uniqueId = uniqueId;
        this.name = name;
        this.period = period;
        this.type = type;
    }

    /**
     * The kind of match a result counts for. Its lower-case name is the history's match type.
     */
    public enum MatchType {
        CHALLENGE,
        UNRANKED,
        RANKED
    }
}
