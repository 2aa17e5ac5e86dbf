package com.norsavo.phoenixduels.api.matchmaking;

import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.profiles.ProfileType;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * The options of a queue. Equal by value, so a freshly built instance finds the queue registered
 * under the same options.
 */
@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class QueueOptions implements com.norsavo.phoenixduels.api.queue.QueueOptions {

    private final ProfileType profileType;
    private final PlayerMode playerMode;
    private final String selectedMapId;
    private final String selectedModeId;
}
