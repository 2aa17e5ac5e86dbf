/*
 * Runs the match lifecycle for one MatchsManager. load registers the two match listeners on the
 * event bus, tick advances every live match and drops finished ones, and unload deletes every
 * match, unregisters the listeners and clears the static player lookup table. The tick loop walks
 * the manager's match map while holding that map's monitor and removes entries through the
 * iterator.
 */
package com.norsavo.phoenixduels.managers.matchs;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.listeners.MatchListener;
import com.norsavo.phoenixduels.listeners.MatchProtectionListener;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.Getter;

import org.bukkit.event.Listener;

public class MatchsExecutor implements ExecutorLifecycle {
    @Getter private final MatchsManager manager;
    /**
     * Keeps the exact listener instances that load registered, so unload can unregister those same
     * objects.
     */
    @Getter private final List<Listener> listeners = new ArrayList<>();

    public MatchsExecutor(MatchsManager manager) {
        this.manager = manager;
    }

    @Override
    public void load() {
        listeners.add(new MatchListener(manager));
        listeners.add(new MatchProtectionListener(manager));
        for (Listener listener : listeners) {
            Duels.getEventBus().registerListener(listener);
        }
    }

    @Override
    public void tick() {
        synchronized (manager.getMatchs()) {
            Iterator<ArenaMatch> iterator = manager.getMatchs().values().iterator();
            while (iterator.hasNext()) {
                ArenaMatch arenaMatch = iterator.next();
                // A finished match is stopped, unlinked from the per-mode table under its mode
                // identifier, and then removed from the main map.
                if (arenaMatch.getState() == MatchState.FINISHED) {
                    arenaMatch.stop(true);
                    manager.getMatchsPerModeLookupTable().remove(arenaMatch.getMode().getIdentifier(), arenaMatch);
                    // Removing through the iterator lets the loop go on without a
                    // ConcurrentModificationException.
                    iterator.remove();
                } else {
                    arenaMatch.tick();
                }
            }
        }
    }

    @Override
    public void unload() {
        // The loop runs over a copy, so deleteMatch may change the manager's live map while it
        // runs.
        for (ArenaMatch match : new ArrayList<>(manager.getMatchs().values())) {
            manager.deleteMatch(match);
        }

        for (Listener listener : listeners) {
            Duels.getEventBus().unregisterListener(listener);
        }
        listeners.clear();

        synchronized (ArenaMatch.PLAYER_LOOKUP_TABLE) {
            ArenaMatch.PLAYER_LOOKUP_TABLE.clear();
        }

    }
}
