package com.norsavo.phoenixduels.managers.players.history;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.keys.PrimaryKey;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Row of one player's part in one finished match: mode, map, match type, kills, deaths and the
 * result. Stats are summed from these rows. Manual adjustments use result NONE.
 */
@DatabaseTable(
        name = "%prefix%_match_history_table"
)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class HistoryRecordDatabaseModel implements ModelIdentifier {

    /** No outcome (manual adjustments, aborted matches). */
    public static final int RESULT_NONE = 0;
    public static final int RESULT_WIN = 1;
    public static final int RESULT_LOSS = 2;
    public static final int RESULT_DRAW = 3;

    /**
     * Not a column; each row gets its own monitor.
     */
    private Object lock = new Object();

    @PrimaryKey
    @DatabaseField(autoIncrement = true)
    private int id;

    @DatabaseField
    private String uniqueId;

    @DatabaseField
    private String playerName;

    @DatabaseField
    private String modeId;

    @DatabaseField
    private String mapId;

    /**
     * PlayerStats.MatchType name in lower case.
     */
    @DatabaseField
    private String matchType;

    @DatabaseField
    private int kills;

    @DatabaseField
    private int deaths;

    /**
     * One of the RESULT_ constants.
     */
    @DatabaseField
    private int result;

    @DatabaseField
    private long createdAt;

    /**
     * Every column, with a fresh lock.
     */
    public HistoryRecordDatabaseModel(int id, String uniqueId, String playerName, String modeId, String mapId,
                                      String matchType, int kills, int deaths, int result, long createdAt) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.playerName = playerName;
        this.modeId = modeId;
        this.mapId = mapId;
        this.matchType = matchType;
        this.kills = kills;
        this.deaths = deaths;
        this.result = result;
        this.createdAt = createdAt;
    }
}
