package com.norsavo.phoenixduels.api.queue;

import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.profiles.ProfileType;

/**
 * What a queue matches: profiles with equal options are matched against each other.
 */
public interface QueueOptions {

    ProfileType getProfileType();

    PlayerMode getPlayerMode();

    /**
     * The map to play on, or null for any map allowing the mode.
     */
    String getSelectedMapId();

    String getSelectedModeId();
}
