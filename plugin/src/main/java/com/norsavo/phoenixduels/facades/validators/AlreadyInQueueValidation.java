/*
 * Asks the match manager, for each member UUID, whether it is queued, and refuses at the first
 * queued one.
 */
package com.norsavo.phoenixduels.facades.validators;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.UUID;

/**
 * Nobody of the profile waits in a queue.
 */
public class AlreadyInQueueValidation implements Validation<MatchProfile> {

    @Override
    public void validate(ValidationContext<MatchProfile> context) {
        // This walks members, not participants as the match check does.
        for (UUID uniqueId : context.getSubject().getMembers().keySet())
            Validate.isTrue(!Duels.getMatchsManager().isQueued(uniqueId), Translations.t("queue.already-in")[0]);
    }
}
