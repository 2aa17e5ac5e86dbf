/*
 * Tracks the state of each physical arena built from a map's virtual arenas in a bidirectional
 * map, which allows lookup by instance or by state. Most reads first call syncInstances, which
 * adds newly loaded arenas as AVAILABLE and drops AVAILABLE entries whose arena has left the map
 * or whose world is unloaded. Entries that are RESERVED or BUSY go into forRemoval instead, and
 * are dropped only when markAvailable later frees them. The dirty flag, set by removals and
 * invalidate, forces the next sync to rebuild. While an INTERNAL-engine map's regeneration state
 * is not ready, no instance is reported available.
 */
package com.norsavo.phoenixduels.managers.maps;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.ArenaLocation;
import com.norsavo.phoenixduels.internal.BiDirectionalIndexMap;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import lombok.Getter;

/**
 * Tracks the lifecycle state (available / reserved / busy / ...) of the
 * physical instances belonging to a {@link Map}.
 */
public class MapArenasPool {

    private final MapsManager manager;
    private final Map map;

    @Getter
    private final BiDirectionalIndexMap<PhysicalArena, InstanceState> instanceStates = new BiDirectionalIndexMap<>();
    /**
     * Instances still tracked whose arena should go once freed; markAvailable drops them instead
     * of making them available again.
     */
    private final Set<PhysicalArena> forRemoval = new HashSet<>();

    /**
     * Forces the next syncInstances to run in full even when the entry count matches the expected
     * count.
     */
    private boolean dirty;

    public MapArenasPool(MapsManager manager, Map map) {
        this.manager = manager;
        this.map = map;
    }

    public Set<PhysicalArena> getInstances() {
        syncInstances();

        return instanceStates.keySet();
    }

    public Set<PhysicalArena> getAvailableInstances() {
        syncInstances();

        // No instance is available while the map is waiting for its
        // regeneration to finish.
        if (isWaitingForRegenState()) return Collections.emptySet();

        return instanceStates.getKeysByValue(InstanceState.AVAILABLE);
    }

    public InstanceState getInstanceState(VirtualArena instance) {
        syncInstances();

        PhysicalArena mapInstance = new PhysicalArena(this.map, instance, false);

        // Arenas that are not tracked yield UNKNOWN rather than null.
        return this.instanceStates.getOrDefault(mapInstance, InstanceState.UNKNOWN);
    }

    public int countAvailableInstances() {
        syncInstances();

        // Mirrors getAvailableInstances(): a map waiting for its
        // regeneration offers zero availability.
        if (isWaitingForRegenState()) return 0;

        return instanceStates.getKeysByValue(InstanceState.AVAILABLE).size();
    }

    /**
     * True if this pool's map uses the internal regen engine and its
     * regeneration state isn't ready yet.
     */
    private boolean isWaitingForRegenState() {
        PhoenixDuels plugin = manager.getPlugin();
        // A missing plugin or regen state manager counts as ready, so availability is not blocked.
        if (plugin == null || plugin.getRegenStateManager() == null) return false;
        if (map.getRegenEngine() != RegenEngine.INTERNAL) return false;
        return !plugin.getRegenStateManager().isReady(map.getBlobKey());
    }

    private void syncInstances() {
        // Count only arenas whose world is actually loaded.
        int usableArenas = 0;
        for (VirtualArena virtual : map.getArenas())
            if (hasLoadedWorld(virtual)) usableArenas++;

        // The expected size is the usable arenas plus the pending removals. For example, 3 loaded
        // arenas and 1 pending removal expect 4 entries, and any other count forces a resync.
        if (this.instanceStates.size() != usableArenas + forRemoval.size())
            dirty = true;

        if (!dirty) return;
        dirty = false;

        // An invalidated instance whose arena is back on the map leaves the removal set. Entries
        // whose arena is gone stay there until markAvailable drops them.
        Iterator<PhysicalArena> removalIt = forRemoval.iterator();
        while (removalIt.hasNext()) {
            PhysicalArena removed = removalIt.next();
            if (!map.getArenas().contains(removed.getInstance())) continue;
            if (!removed.isInvalidated()) continue;

            removalIt.remove();
        }

        for (VirtualArena virtual : map.getArenas()) {
            // Arenas whose world isn't loaded are not registered until
            // the world is loaded.
            if (!hasLoadedWorld(virtual)) continue;

            PhysicalArena physical = new PhysicalArena(this.map, virtual);

            // Existing entries keep their state; only arenas not yet tracked start as AVAILABLE.
            if (!this.instanceStates.containsKey(physical))
                this.instanceStates.put(physical, InstanceState.AVAILABLE);
        }

        // AVAILABLE entries for gone or unloaded arenas are collected and removed after the loop.
        // Reserved or busy ones are deferred so a running match keeps its arena.
        Set<PhysicalArena> staleAvailable = new HashSet<>();
        for (java.util.Map.Entry<PhysicalArena, InstanceState> mapInstance : new ArrayList<>(this.instanceStates.entrySet())) {
            if (map.getArenas().contains(mapInstance.getKey().getInstance()) &&
                    hasLoadedWorld(mapInstance.getKey().getInstance())) continue;

            if (mapInstance.getValue() == InstanceState.AVAILABLE) {
                staleAvailable.add(mapInstance.getKey());
                continue;
            }

            forRemoval.add(mapInstance.getKey());
        }

        for (PhysicalArena stale : staleAvailable)
            this.instanceStates.remove(stale);
    }

    /**
     * Usable only when a reference exists, has a world name and that world is loaded.
     */
    private static boolean hasLoadedWorld(VirtualArena instance) {
        ArenaLocation reference = instance.getReference();
        return reference != null && reference.getWorldName() != null && reference.getWorld() != null;
    }

    /**
     * Only the state map is emptied; pending removals and the dirty flag stay as they are.
     */
    public void clear() {
        this.instanceStates.clear();
    }

    public void markAvailable(PhysicalArena instance) {
        if (forRemoval.contains(instance)) {
            this.instanceStates.remove(instance);
            forRemoval.remove(instance);

            dirty = true;
        }
        else this.instanceStates.put(instance, InstanceState.AVAILABLE);
    }

    public boolean isAvailable(PhysicalArena instance) {
        syncInstances();

        // An untracked instance yields null, so this returns false.
        return this.instanceStates.get(instance) == InstanceState.AVAILABLE;
    }

    public boolean isReserved(PhysicalArena instance) {
        syncInstances();

        return this.instanceStates.get(instance) == InstanceState.RESERVED;
    }

    /**
     * Does not sync, so an instance that is not yet tracked gets added in this state.
     */
    public void markReserved(PhysicalArena instance) {
        this.instanceStates.put(instance, InstanceState.RESERVED);
    }

    public void markBusy(PhysicalArena instance) {
        this.instanceStates.put(instance, InstanceState.BUSY);
    }

    /**
     * An available instance is removed at once. A reserved or busy one is deferred until
     * markAvailable frees it.
     */
    public void markForRemoval(PhysicalArena instance) {
        if (this.instanceStates.get(instance) == InstanceState.AVAILABLE) {
            this.instanceStates.remove(instance);
            forRemoval.remove(instance);

            dirty = true;
        }
        else forRemoval.add(instance);
    }

    /**
     * Drops every tracked instance and flags each one invalidated. Reserved and busy instances
     * also join forRemoval, so when they are freed they are discarded rather than made available
     * again. The dirty flag makes the next read rebuild the map from its arenas.
     */
    public void invalidate() {
        Set<PhysicalArena> toRemove = new HashSet<>();
        // Iterate over a snapshot of the entries.
        for (java.util.Map.Entry<PhysicalArena, InstanceState> mapInstance : new ArrayList<>(this.instanceStates.entrySet())) {
            if (mapInstance.getValue() == InstanceState.RESERVED || mapInstance.getValue() == InstanceState.BUSY) {
                forRemoval.add(mapInstance.getKey());
                toRemove.add(mapInstance.getKey());
                continue;
            }

            toRemove.add(mapInstance.getKey());
        }

        for (PhysicalArena toRemoveInstance : toRemove) {
            instanceStates.remove(toRemoveInstance);
            toRemoveInstance.setInvalidated(true);
        }

        dirty = true;
    }

    public enum InstanceState {
        /**
         * UNKNOWN is never stored here; getInstanceState returns it for arenas that are not
         * tracked.
         */
        AVAILABLE, RESERVED, BUSY, UNKNOWN
    }
}
