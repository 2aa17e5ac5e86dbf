package com.norsavo.phoenixduels.managers.players.ranking;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.keys.PrimaryKey;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Row of one player's ranked rating in one mode.
 */
@DatabaseTable(
        name = "%prefix%_ranking_scores_table"
)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RankingScoreDatabaseModel implements ModelIdentifier {

    /**
     * Not a column. The holder passes its own lock, so the model and the holder share one monitor.
     */
    private Object lock;

    @PrimaryKey
    @DatabaseField(autoIncrement = true)
    private int id;

    @DatabaseField
    private String uniqueId;

    @DatabaseField(size = Integer.MAX_VALUE)
    private String arenaModeId;

    @DatabaseField
    private int score;
}
