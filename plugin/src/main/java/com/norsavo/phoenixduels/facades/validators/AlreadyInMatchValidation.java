/*
 * Checks every participant UUID of the profile against ArenaMatch's static player lookup table,
 * throwing at the first one found.
 */
package com.norsavo.phoenixduels.facades.validators;

import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.UUID;

/**
 * Nobody of the profile is in a match already, as a player or a spectator.
 */
public class AlreadyInMatchValidation implements Validation<MatchProfile> {

    @Override
    public void validate(ValidationContext<MatchProfile> context) {
        // Locking the table object keeps it from changing under the loop for any code that locks
        // the same table.
        synchronized (ArenaMatch.PLAYER_LOOKUP_TABLE) {
            for (UUID uniqueId : context.getSubject().getParticipants().keySet())
                Validate.isTrue(!ArenaMatch.PLAYER_LOOKUP_TABLE.containsKey(uniqueId), Translations.t("match.errors.already-in-match")[0]);
        }
    }
}
