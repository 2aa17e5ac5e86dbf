/*
 * Tracks one betting session per challenge match profile, keyed by the profile's UUID, together
 * with a shared set of UUIDs for every participant in any registered session, so no participant
 * can be in two bets at once. startSession validates the profile, claims the session's
 * participants, links the session to the profile and can reserve an arena in its map pool.
 * cancelSession frees the arena, unlinks the profile and returns all bets through
 * BettingSession.cancel. finishSession only releases the players and marks betting over. Both
 * return early if the session is no longer registered, so calling them twice does nothing.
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

    /**
     * Maps profile UUID to its session; cancel and finish remove by value, which finds the exact
     * session object.
     */
    private static final Map<UUID, BettingSession> SESSIONS = new ConcurrentHashMap<>();
    /**
     * Adding or removing players here happens while synchronized on this set, so a check and the
     * add that follows it act as one step.
     */
    private static final Set<UUID> ACTIVE_BETTERS = ConcurrentHashMap.newKeySet();

    public static BettingSession getSession(ChallengeMatchProfile profile) {
        return SESSIONS.get(profile.getUniqueId());
    }

    public static boolean hasSession(ChallengeMatchProfile profile) {
        return SESSIONS.containsKey(profile.getUniqueId());
    }

    public static BettingSession startSession(ChallengeMatchProfile profile, @Nullable PhysicalArena availableArena) {
        // Both the handler map and the profile's own field must be empty; otherwise Validate fails
        // before anything is registered.
        Validate.isTrue(!hasSession(profile), "Betting session already exists for this profile");
        Validate.isTrue(profile.getBettingSession() == null, "Betting session already populated for this profile");
        BettingSession session = new BettingSession(profile);
        // One lock covers both loops, so two concurrent starts that share a player can't both pass
        // the check. Checking every player before adding any means a failed validation leaves
        // nobody half-registered.
        synchronized (ACTIVE_BETTERS) {
            for (Participant participant : session.getPlayersBetting()) {
                Validate.isTrue(!ACTIVE_BETTERS.contains(participant.getUniqueId()), "Player already in a bet");
            }
            for (Participant participant : session.getPlayersBetting()) {
                ACTIVE_BETTERS.add(participant.getUniqueId());
            }
        }
        // The session is published only after its players have been claimed.
        SESSIONS.put(profile.getUniqueId(), session);
        profile.unsafe().setBettingSession(session);
        if (availableArena != null) {
            session.setReservedArena(availableArena);
            // Marks the arena reserved in its map's pool; cancelSession reverts this if the arena
            // is still reserved.
            Duels.getMapsManager().getMapPool(availableArena.getMap()).markReserved(availableArena);
        }
        return session;
    }

    public static void cancelSession(BettingSession session) {
        // Removing by value makes this idempotent: an already cancelled or finished session isn't
        // found, so arenas and bets aren't touched a second time.
        boolean removed = SESSIONS.values().remove(session);
        if (!removed) {
            return;
        }
        PhysicalArena reservedArena = session.getReservedArena();
        if (reservedArena != null) {
            MapArenasPool pool = Duels.getMapsManager().getMapPool(reservedArena.getMap());
            // The arena is only marked available if the pool still lists it as reserved.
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
        // BettingSession.cancel marks betting over and then, in a finally block, returns every
        // stake, so bets go back even if marking over throws.
        session.cancel();
    }

    public static void finishSession(BettingSession session) {
        boolean removed = SESSIONS.values().remove(session);
        if (!removed) {
            return;
        }
        synchronized (ACTIVE_BETTERS) {
            for (Participant participant : session.getPlayersBetting()) {
                ACTIVE_BETTERS.remove(participant.getUniqueId());
            }
            session.getPlayersBetting().clear();
        }
        // release only flags the session as over, so later add or remove bet calls fail
        // validation; the bets themselves stay in the session.
        session.release();
    }

    public static void cancelAllSessions() {
        // Iterates over a copied snapshot, while cancelSession removes entries from SESSIONS.
        for (BettingSession session : new java.util.ArrayList<>(SESSIONS.values())) {
            try {
                cancelSession(session);
            } catch (RuntimeException ex) {
                Duels.getLogger().error("Failed to return the bets of a betting session", ex);
            }
        }
    }

    public static boolean isCurrentlyBetting(Participant participant) {
        return ACTIVE_BETTERS.contains(participant.getUniqueId());
    }
}
