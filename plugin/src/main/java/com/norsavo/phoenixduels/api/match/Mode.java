package com.norsavo.phoenixduels.api.match;

import com.norsavo.phoenixduels.api.enums.PlayerMode;

import java.util.EnumSet;

/**
 * A game mode: its rules, loadout and the player modes it may be played in.
 */
public interface Mode {

    String getIdentifier();

    String getDisplayName();

    EnumSet<PlayerMode> getAllowedPlayerType();
}
