package com.norsavo.phoenixduels.managers.players;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.keys.PrimaryKey;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Row of a player: name, the inventory and potion effects cached while in a match, the request
 * preferences, the streaks, the unranked wins and the global armor trims.
 */
@DatabaseTable(
        name = "%prefix%_players_table"
)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PlayerDatabaseModel implements ModelIdentifier {

    /**
     * Not a column. The holder passes its own lock, so the model and the holder share one monitor.
     */
    private Object lock;

    @PrimaryKey
    @DatabaseField(autoIncrement = true)
    private int id;

    @DatabaseField
    private String uniqueId;

    @DatabaseField
    private String playerName;

    /**
     * Base64 item list written by BukkitSerialization, or null when nothing is cached.
     */
    @DatabaseField(size = Integer.MAX_VALUE)
    private String cachedInventory;

    /**
     * "TYPE:duration:amplifier:ambient:particles" entries joined by ";", or null.
     */
    @DatabaseField(size = Integer.MAX_VALUE)
    private String cachedPotionEffects;

    @DatabaseField
    private boolean rejectingDuelsRequest;

    @DatabaseField
    private boolean rejectingPartyRequest;

    /**
     * Gson JSON: match type name to [win, lost, kill, death] streaks.
     */
    @DatabaseField(size = Integer.MAX_VALUE)
    private String streaks;

    @DatabaseField
    private int unrankedWins;

    /**
     * Gson JSON of the trims keyed "slot:MATERIAL", or null when there are none.
     */
    @DatabaseField(size = Integer.MAX_VALUE)
    private String globalArmorTrims;
}
