package com.norsavo.phoenixduels.managers.matchs.match.phases;

import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.internal.MatchPhaseHelper;

import lombok.Getter;

/**
 * One phase of a match. The match starts it, ticks it every server tick and stops it before the
 * next phase is built.
 */
@Getter
public abstract class AbstractMatchPhase implements MatchPhaseHelper {

    protected final ArenaMatch match;
    protected final MatchState oldState;
    /**
     * Ticks since this phase started.
     */
    protected int deltaTicking;

    public AbstractMatchPhase(ArenaMatch match, MatchState oldState) {
        this.match = match;
        this.oldState = oldState;
    }

    @Override
    public abstract MatchState getState();

    public abstract void start();

    public abstract void tick();

    public abstract void stop();

    public void baseStart() {
        start();
    }

    public void baseTick() {
        tick();
        deltaTicking++;
    }

    protected boolean changeState(MatchState newState) {
        return match.changeState(newState);
    }
}
