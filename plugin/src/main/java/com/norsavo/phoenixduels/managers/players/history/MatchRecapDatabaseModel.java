/*
 * Maps one stored row of the %prefix%_match_recaps_table table: a saved inventory, armor, offhand
 * and potion-effect text, plus health, max health, food, saturation and a creation time, tied to a
 * history record id. Lombok generates accessors, a no-argument constructor and an all-fields
 * constructor. The hand-written constructors leave out the lock, which then keeps its field
 * initializer.
 */
package com.norsavo.phoenixduels.managers.players.history;

import com.norsavo.phoenixduels.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.keys.PrimaryKey;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@DatabaseTable(
        name = "%prefix%_match_recaps_table"
)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MatchRecapDatabaseModel implements ModelIdentifier {

    private Object lock = new Object();

    /**
     * Primary key marked auto-increment, yet both hand-written constructors still take it as an
     * argument.
     */
    @PrimaryKey
    @DatabaseField(autoIncrement = true)
    private int id;

    @DatabaseField
    private int historyRecordId;

    @DatabaseField
    private String uniqueId;

    @DatabaseField(size = Integer.MAX_VALUE)
    private String cachedInventory;

    @DatabaseField(size = Integer.MAX_VALUE)
    private String cachedArmor;

    @DatabaseField(size = Integer.MAX_VALUE)
    private String cachedOffhand;

    @DatabaseField(size = Integer.MAX_VALUE)
    private String cachedPotionEffects;

    @DatabaseField
    private double health;

    @DatabaseField
    private double maxHealth;

    @DatabaseField
    private int foodLevel;

    @DatabaseField
    private double saturation;

    @DatabaseField
    private long createdAt;

    /**
     * Sets only the id. The other fields stay at 0, 0.0 or null, and the lock keeps its
     * initializer.
     */
    public MatchRecapDatabaseModel(int id) {
        this.id = id;
    }

    public MatchRecapDatabaseModel(
            int id,
            int historyRecordId,
            String uniqueId,
            String cachedInventory,
            String cachedArmor,
            String cachedOffhand,
            String cachedPotionEffects,
            double health,
            double maxHealth,
            int foodLevel,
            double saturation,
            long createdAt
    ) {
        this.id = id;
        this.historyRecordId = historyRecordId;
        this.uniqueId = uniqueId;
        this.cachedInventory = cachedInventory;
        this.cachedArmor = cachedArmor;
        this.cachedOffhand = cachedOffhand;
        this.cachedPotionEffects = cachedPotionEffects;
        this.health = health;
        this.maxHealth = maxHealth;
        this.foodLevel = foodLevel;
        this.saturation = saturation;
        this.createdAt = createdAt;
    }

    @Override
    public String toString() {
        // Leaves out the four cached text fields. Health and max health print to one decimal, so
        // 19.96 shows as 20.0 and 20 also shows as 20.0.
        return String.format(
                "MatchRecapDatabaseModel[id=%d, historyRecordId=%d, uniqueId=%s, health=%.1f, maxHealth=%.1f, foodLevel=%d, createdAt=%d]",
                this.id,
                this.historyRecordId,
                this.uniqueId,
                this.health,
                this.maxHealth,
                this.foodLevel,
                this.createdAt
        );
    }
}
