package com.norsavo.phoenixduels.api;

/**
 * A pending invitation to a duel or a party fight.
 */
public interface Invitation {

    /**
     * Withdraws the invitation; it can no longer be accepted.
     */
    void cancel();
}
