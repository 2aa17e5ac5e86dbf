package com.norsavo.phoenixduels.managers.players.storage;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.keys.PrimaryKey;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Row of a player's lost-items storage: items that could not be handed back, kept until the
 * player takes them.
 */
@DatabaseTable(
        name = "%prefix%_virtual_storage_table"
)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class VirtualStorageDatabaseModel implements ModelIdentifier {

    /**
     * Not a column. The holder passes its own lock, so the model and the holder share one monitor.
     */
    private Object lock;

    @PrimaryKey
    @DatabaseField(autoIncrement = true)
    private int id;

    @DatabaseField
    private String uniqueId;

    /**
     * Base64 item list written by BukkitSerialization.
     */
    @DatabaseField(size = Integer.MAX_VALUE)
    private String items;
}
