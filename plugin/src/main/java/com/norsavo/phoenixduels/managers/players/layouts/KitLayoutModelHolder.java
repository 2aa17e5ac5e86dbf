package com.norsavo.phoenixduels.managers.players.layouts;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.holder.DatabaseModelHolder;
import com.norsavo.phoenixduels.lib.common.trims.KitArmorTrim;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;

/**
 * Layout for one player and one kit: moves from default kit slots to custom slots, plus armor
 * trims, with a dirty flag for persistence.
 */
@Getter
public class KitLayoutModelHolder implements DatabaseModelHolder<KitLayoutDatabaseModel> {

    private final Object databaseLock = new Object();
    private int databaseId;
    private final UUID uniqueId;
    private final String arenaModeId;
    /**
     * As a BiMap, two default slots can never map to the same custom slot. Guava's put throws
     * IllegalArgumentException when the value is already bound to another key.
     */
    private BiMap<Integer, Integer> slots = HashBiMap.create(); // Default, custom.
    private Map<Integer, KitArmorTrim> trims = new HashMap<>();
    /**
     * Extra items picked for an extended kit, by 1-based inventory slot: the item key within the
     * kit's categories, resolved by ExtendedKits. Filled by the extended kit provider.
     */
    private final Map<Integer, String> extras = new HashMap<>();

    /**
     * The kit's ID/key for this layout.
     *
     * @return The kit arena mode ID.
     */
    public String getKitId() {
        return this.arenaModeId;
    }

    private boolean dirty;

    public KitLayoutModelHolder(int databaseId, UUID uniqueId, String arenaModeId) {
        this.databaseId = databaseId;
        this.uniqueId = uniqueId;
        this.arenaModeId = arenaModeId;
    }

    public KitLayoutModelHolder(int databaseId, UUID uniqueId, String arenaModeId, BiMap<Integer, Integer> slots) {
        this(databaseId, uniqueId, arenaModeId);
        // The given BiMap is stored as is, not copied, so the caller and this holder share it.
        this.slots = slots;
    }

    public KitLayoutModelHolder(int databaseId, UUID uniqueId, String arenaModeId, BiMap<Integer, Integer> slots, Map<Integer, KitArmorTrim> trims) {
        this(databaseId, uniqueId, arenaModeId, slots);
        // A null trims map keeps the empty default; any other map is copied.
        if (trims != null)
            this.trims = new HashMap<>(trims);
    }

    @Override
    public int getDatabaseId() {
        synchronized (this.databaseLock) {
            return this.databaseId;
        }
    }

    @Override
    public void setDatabaseId(int newId) {
        synchronized (this.databaseLock) {
            this.databaseId = newId;
            // A new id counts as a change, so isDirty is true afterwards.
            this.markDirty();
        }
    }

    /**
     * Returns the trim stored at the given armor slot, or null if none.
     *
     * @param armorSlot Inventory slot index
     * @return The stored trim, or null
     */
    public KitArmorTrim getTrim(int armorSlot) {
        return this.trims.get(armorSlot);
    }

    /**
     * Stores an armor trim at the given armor slot.
     *
     * @param armorSlot   Inventory slot index
     * @param patternKey  The trim pattern key
     * @param materialKey The trim material key
     */
    public void setTrim(int armorSlot, String patternKey, String materialKey) {
        this.trims.put(armorSlot, new KitArmorTrim(patternKey, materialKey));
        this.markDirty();
    }

    /**
     * Removes the trim from the given armor slot.
     *
     * @param armorSlot Inventory slot index
     */
    public void clearTrim(int armorSlot) {
        // Marks dirty even when no trim was stored at the slot.
        this.trims.remove(armorSlot);
        this.markDirty();
    }

    /**
     * Adds a slot mapping from default kit slot to a custom slot.
     * If the custom slot is the same as the default slot, it removes the mapping.
     *
     * @param defaultSlot The default kit slot.
     * @param customSlot  The custom slot.
     */
    public void addSlotMapping(int defaultSlot, int customSlot) {
        if (defaultSlot == customSlot) {
            this.slots.remove(defaultSlot);
        } else {
            // Replaces any earlier mapping for defaultSlot. Throws if customSlot is already the
            // target of a different default slot.
            this.slots.put(defaultSlot, customSlot);
        }
        this.markDirty();
    }

    /**
     * Removes a slot mapping from the default kit slot.
     *
     * @param slot The default kit slot.
     */
    public void removeSlotMapping(int slot) {
        // Marks dirty even when no mapping existed.
        this.slots.remove(slot);
        this.markDirty();
    }

    /**
     * Fetches the default kit slot for a given custom slot.
     *
     * @param customSlot The custom slot.
     * @return The default kit slot, or null if not found.
     */
    public Integer getDefaultSlot(int customSlot) {
        return this.slots.inverse().getOrDefault(customSlot, null);
    }

    /**
     * Fetches the custom slot for a given default kit slot.
     *
     * @param defaultSlot The default kit slot.
     * @return The custom slot, or null if not found.
     */
    public Integer getCustomSlot(int defaultSlot) {
        return this.slots.getOrDefault(defaultSlot, null);
    }

    /**
     * Removes inconsistent slots from the kit layout.
     *
     * @param kit The premade kit layout to check against.
     */
    public void removeInconsistentSlots(PremadeKitLoadout kit) {
        this.removeInconsistentSlots(kit.getSlots());
    }

    /**
     * Removes inconsistent slots from the kit layout.
     *
     * @param kit The kit to check against.
     */
    public void removeInconsistentSlots(Kit kit) {
        this.removeInconsistentSlots(kit.getSlots());
    }

    private void removeInconsistentSlots(List<Integer> kitSlots) {
        // Iterates over a copy because entries are removed from slots during the loop.
        List<Map.Entry<Integer, Integer>> entries = new ArrayList<>(this.slots.entrySet());
        // Shared across all entries, so a slot visited in one chain is not walked again. Each loop
        // pass adds a new slot, so the walk always ends, including on cycles such as {0→1, 1→0},
        // which are kept.
        Set<Integer> checkedSlots = new HashSet<>();

        for (Map.Entry<Integer, Integer> entry : entries) {
            int defaultSlot = entry.getKey();
            // Mappings whose default slot is no longer in the kit are dropped.
            if (!kitSlots.contains(defaultSlot)) {
                this.slots.remove(entry.getKey());
                this.markDirty();
                continue;
            }

            int customSlot = entry.getValue();
            // Identity mappings describe no move and are dropped, the same rule addSlotMapping
            // applies.
            if (defaultSlot == customSlot) {
                this.slots.remove(entry.getKey());
                this.markDirty();
                continue;
            }

            // Follows default → custom → that slot's own custom, and so on. Reaching a slot
            // outside the kit keeps the mapping. Reaching a kit slot with no mapping of its own
            // removes the link pointing to it. Example: with kit slots {0,1,2} and {0→1, 1→2}, the
            // walk from 0 visits 1 then 2. Slot 2 has no mapping, so 1→2 is removed and 0→1 stays.
            while (!checkedSlots.contains(customSlot)) {
                checkedSlots.add(customSlot);

                if (!kitSlots.contains(customSlot)) {
                    break;
                }

                if (!this.slots.containsKey(customSlot)){
                    this.slots.inverse().remove(customSlot);
                    this.markDirty();
                    break;
                }

                customSlot = this.slots.get(customSlot);
            }
        }
    }

    @Override
    public void markDirty() {
        this.dirty = true;
    }

    @Override
    public void unmarkDirty() {
        this.dirty = false;
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    @Override
    public KitLayoutDatabaseModel getDatabaseModel() {
        synchronized (this.databaseLock) {
            // Empty trims are stored as null. Slots are always serialized, so an empty layout
            // writes "{}", and Gson writes the integer keys as JSON object names.
            String trimsJson = this.trims.isEmpty() ? null : Constants.GSON.toJson(this.trims);
            // Passes databaseLock so the returned model shares this holder's monitor. The argument
            // order must match the model's field order.
            return new KitLayoutDatabaseModel(
                    this.databaseLock,
                    this.databaseId,
                    this.uniqueId.toString(),
                    this.arenaModeId,
                    Constants.GSON.toJson(this.slots),
                    trimsJson
            );
        }
    }
}
