/*
 * Tracks wagering sessions for challenge match profiles in two process-wide concurrent structures:
 * a map from profile id to session, and a set holding the id of every participant currently in a
 * session. startSession registers a profile's session, its participants and an optional reserved
 * arena. cancelSession undoes all of that and cancels the session. finishSession only drops the
 * registrations and releases the session. startSession rejects any participant already in the set,
 * so a player sits in at most one session started through it.
 */
package com.norsavo.phoenixduels.handler;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.handler.betting.BettingSession;
import com.norsavo.phoenixduels.managers.maps.MapArenasPool;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

public class BettingHandler {

    /**
     * Keyed by the profile's unique id. A profile has at most one entry because startSession
     * rejects a second one.
     */
    private static final Map<UUID, BettingSession> SESSIONS = new ConcurrentHashMap<>();
    /**
     * Ids of participants in any live session. Code synchronizes on the set itself wherever a
     * check and an update must happen together.
     */
    private static final Set<UUID> ACTIVE_BETTERS = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public static BettingSession getSession(ChallengeMatchProfile profile) {
        return SESSIONS.get(profile.getUniqueId());
    }

    public static boolean hasSession(ChallengeMatchProfile profile) {
        return SESSIONS.containsKey(profile.getUniqueId());
    }

    public static BettingSession startSession(ChallengeMatchProfile profile, @Nullable PhysicalArena availableArena) {
        Validate.isTrue(!hasSession(profile), "Betting session already exists for this profile");
        Validate.isTrue(profile.getBettingSession() == null, "Betting session already populated for this profile");
        BettingSession session = new BettingSession(profile);

        // Every participant is checked before any is added, so if one is already betting the
        // exception leaves the set unchanged. The lock keeps a concurrent startSession from
        // claiming the same player between the check and the add.
        synchronized (ACTIVE_BETTERS) {
            for (Participant participant : session.getPlayersBetting())
                Validate.isTrue(!ACTIVE_BETTERS.contains(participant.getUniqueId()), "Player already in a bet");
            for (Participant participant : session.getPlayersBetting())
                ACTIVE_BETTERS.add(participant.getUniqueId());
        }

        SESSIONS.put(profile.getUniqueId(), session);

        profile.unsafe().setBettingSession(session);
        // The arena is marked reserved in its pool so it is not handed out while betting runs.
        // cancelSession marks it available again.
        if (availableArena != null) {
            session.setReservedArena(availableArena);
            Duels.getMapsManager().getMapPool(availableArena.getParent()).markReserved(availableArena);
        }
        return session;
    }

    public static void cancelSession(BettingSession session) {
        // Removing by value makes a repeated call for the same session return early, so the
        // teardown below runs only once per registered session.
        boolean removed = SESSIONS.values().remove(session);
        if (!removed) return;

        PhysicalArena reservedArena = session.getReservedArena();
        if (reservedArena != null) {
            MapArenasPool pool = Duels.getMapsManager().getMapPool(reservedArena.getParent());
            if (pool.isReserved(reservedArena)) {
                pool.markAvailable(reservedArena);
            }
            session.setReservedArena(null);
        }

        session.getMatchProfile().unsafe().setBettingSession(null);
        synchronized (ACTIVE_BETTERS) {
            for (Participant participant : session.getPlayersBetting())
                ACTIVE_BETTERS.remove(participant.getUniqueId());
            session.getPlayersBetting().clear();
        }
        session.cancel();
    }

    /**
     * Unlike cancelSession, this leaves the reserved arena and the profile's session link as they
     * are, and calls release rather than cancel.
     */
    public static void finishSession(BettingSession session) {
        boolean removed = SESSIONS.values().remove(session);
        if (!removed) return;

        synchronized (ACTIVE_BETTERS) {
            for (Participant participant : session.getPlayersBetting())
                ACTIVE_BETTERS.remove(participant.getUniqueId());
            session.getPlayersBetting().clear();
        }
        session.release();
    }

    public static boolean isCurrentlyBetting(Participant participant) {
        return ACTIVE_BETTERS.contains(participant.getUniqueId());
    }
}
