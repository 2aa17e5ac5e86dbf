package com.norsavo.phoenixduels.api.participable;

import java.util.UUID;

/**
 * A member of a party, a team or a challenge. Not accepted means invited and still pending.
 */
public interface Participant {

    UUID getUniqueId();

    String getName();

    boolean isAccepted();

    boolean isOnline();
}
