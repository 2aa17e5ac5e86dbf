/*
 * Maps one stored row of the %prefix%_kit_layouts_table table: a UUID as text, a kit id, and slot
 * and trim data as text. KitLayoutModelHolder.getDatabaseModel builds it, writing slots as Gson
 * JSON and trims as JSON, or null when the holder has none.
 */
package com.norsavo.phoenixduels.managers.players.layouts;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.keys.PrimaryKey;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@DatabaseTable(
        name = "%prefix%_kit_layouts_table"
)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class KitLayoutDatabaseModel implements ModelIdentifier {

    /**
     * Left null by the no-argument and id-only constructors. KitLayoutModelHolder passes its own
     * databaseLock through the all-fields constructor.
     */
    private Object lock;

    @PrimaryKey
    @DatabaseField(autoIncrement = true)
    private int id;

    @DatabaseField
    private String uniqueId;

    @DatabaseField(size = Integer.MAX_VALUE)
    private String arenaModeId;

    @DatabaseField(size = Integer.MAX_VALUE)
    private String slots;

    @DatabaseField(size = Integer.MAX_VALUE)
    private String trims;

    public KitLayoutDatabaseModel(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return String.format("RankingScoreDatabaseModel[id=%d, uniqueId=%s, arenaModeId=%s, slots=%s, trims=%s]",
                this.id, this.uniqueId, this.arenaModeId, this.slots, this.trims);
    }
}
