package com.norsavo.phoenixduels.api.match;

import com.norsavo.phoenixduels.api.match.players.MatchPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.phases.AbstractMatchPhase;

import java.util.Set;

/**
 * A running match. The player sets are read-only snapshots.
 */
public interface Match {

    Set<? extends MatchPlayer> getTeamsPlayers();

    Set<? extends MatchPlayer> getConnectedPlayers();

    Set<? extends MatchPlayer> getTeamsConnectedPlayers();

    Set<? extends MatchPlayer> getTeamsAlivePlayers();

    /**
     * The current phase, or null before the first one started.
     */
    AbstractMatchPhase getPhase();

    /**
     * The state of the current phase; NOT_STARTED before the first phase. Never null.
     */
    default MatchState getState() {
        AbstractMatchPhase phase = getPhase();
        return phase == null ? MatchState.NOT_STARTED : phase.getState();
    }
}
