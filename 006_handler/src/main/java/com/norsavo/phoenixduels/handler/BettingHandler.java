/*
 * Tracks betting sessions for challenge match profiles in two static concurrent structures.
 * SESSIONS maps a profile's unique id to its session, and ACTIVE_BETTERS holds the ids of all
 * participants in any open session, so one player cannot be in two bets. startSession registers a
 * session in both structures, links it to the profile and can reserve an arena in that arena's map
 * pool. cancelSession and finishSession both remove the session and free its betters. Only
 * cancellation unlinks the profile and returns the reserved arena to the pool.
 */
package com.norsavo.phoenixduels.handler;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.handler.betting.BettingSession;
import com.norsavo.phoenixduels.managers.maps.MapArenasPool;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

public class BettingHandler {

    private static final Map<UUID, BettingSession> SESSIONS = new ConcurrentHashMap<>();
    private static final Set<UUID> ACTIVE_BETTERS = ConcurrentHashMap.newKeySet();

    public static BettingSession getSession(ChallengeMatchProfile profile) {
        return SESSIONS.get(profile.getUniqueId());
    }

    public static boolean hasSession(ChallengeMatchProfile profile) {
        return SESSIONS.containsKey(profile.getUniqueId());
    }

    public static BettingSession startSession(ChallengeMatchProfile profile, @Nullable PhysicalArena availableArena) {
        // Both checks run before anything is stored, so a failing Validate leaves no partial state
        // behind.
        Validate.isTrue(!hasSession(profile), "Betting session already exists for this profile");
        Validate.isTrue(profile.getBettingSession() == null, "Betting session already populated for this profile");

        BettingSession session = new BettingSession(profile);
        // Every better is checked before any is added, under one lock. A conflict on a later
        // player therefore leaves earlier ones unmarked, and two concurrent starts cannot both
        // pass the check for the same player.
        synchronized (ACTIVE_BETTERS) {
            for (Participant participant : session.getPlayersBetting()) {
                Validate.isTrue(!ACTIVE_BETTERS.contains(participant.getUniqueId()), "Player already in a bet");
            }
            for (Participant participant : session.getPlayersBetting()) {
                ACTIVE_BETTERS.add(participant.getUniqueId());
            }
        }
        SESSIONS.put(profile.getUniqueId(), session);
        profile.unsafe().setBettingSession(session);

        // Reserve the given arena for the session, so it cannot be handed out to
        // other matches while betting is still taking place.
        if (availableArena != null) {
            session.setReservedArena(availableArena);
            Duels.getMapsManager().getMapPool(availableArena.getParent()).markReserved(availableArena);
        }

        return session;
    }

    public static void cancelSession(BettingSession session) {
        // Removing by value makes any later cancel or finish call for this session return early
        // here, so cleanup runs at most once per session.
        boolean removed = SESSIONS.values().remove(session);
        if (!removed) return;

        // Release the arena reservation so it goes back into the available pool.
        PhysicalArena reservedArena = session.getReservedArena();
        if (reservedArena != null) {
            MapArenasPool pool = Duels.getMapsManager().getMapPool(reservedArena.getParent());
            // The arena is made available only while the pool still marks it reserved.
            if (pool.isReserved(reservedArena)) {
                pool.markAvailable(reservedArena);
            }
            session.setReservedArena(null);
        }

        session.getMatchProfile().unsafe().setBettingSession(null);
        synchronized (ACTIVE_BETTERS) {
            for (Participant participant : session.getPlayersBetting()) {
                ACTIVE_BETTERS.remove(participant.getUniqueId());
            }
            session.getPlayersBetting().clear();
        }
        session.cancel();
    }

    public static void finishSession(BettingSession session) {
        boolean removed = SESSIONS.values().remove(session);
        // Unlike cancelSession, this leaves the profile linked to the session and keeps the arena
        // recorded on it.
        if (!removed) return;

        synchronized (ACTIVE_BETTERS) {
            for (Participant participant : session.getPlayersBetting()) {
                ACTIVE_BETTERS.remove(participant.getUniqueId());
            }
            session.getPlayersBetting().clear();
        }
        // The arena reservation is deliberately not released here.
        session.release();
    }

    public static void cancelAllSessions() {
        // Iterates over a copy because cancelSession removes entries from SESSIONS. A
        // RuntimeException from one session is logged, so the remaining sessions are still
        // cancelled.
        for (BettingSession session : new ArrayList<>(SESSIONS.values())) {
            try {
                cancelSession(session);
            } catch (RuntimeException ex) {
                Duels.getLogger().error("Failed to return the bets of a betting session", ex);
            }
        }
    }

    /**
     * Returns true from startSession until the participant's session is cancelled or finished.
     */
    public static boolean isCurrentlyBetting(Participant participant) {
        return ACTIVE_BETTERS.contains(participant.getUniqueId());
    }
}
