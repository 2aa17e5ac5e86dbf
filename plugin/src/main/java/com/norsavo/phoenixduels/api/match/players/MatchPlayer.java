package com.norsavo.phoenixduels.api.match.players;

import java.util.UUID;

/**
 * A player taking part in a match, as a fighter or as a guest.
 */
public interface MatchPlayer {

    UUID getUniqueId();

    String getName();

    boolean isAlive();

    boolean isDisconnected();

    int getKills();

    int getDeaths();
}
