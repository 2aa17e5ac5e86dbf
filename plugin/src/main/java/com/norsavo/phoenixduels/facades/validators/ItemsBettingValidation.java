/*
 * Applies only to challenge profiles with item betting on, unless the context was built with
 * "skipItemsBetting" set to true.
 */
package com.norsavo.phoenixduels.facades.validators;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.handler.BettingHandler;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

/**
 * A challenge with an item bet: item bets are allowed and nobody of it is betting in another
 * challenge.
 */
public class ItemsBettingValidation implements Validation<MatchProfile> {

    @Override
    public void validate(ValidationContext<MatchProfile> context) {
        // getBoolean counts only Boolean.TRUE, so a missing or non-boolean value does not skip the
        // check.
        if (context.getBoolean("skipItemsBetting") || !(context.getSubject() instanceof ChallengeMatchProfile)) return;
        ChallengeMatchProfile profile = (ChallengeMatchProfile) context.getSubject();
        if (!profile.isItemsBettingEnabled()) return;

        Validate.isTrue(Duels.getConfiguration().isItemsBettingEnabled(), Translations.t("betting.errors.items-disabled")[0]);
        // When this profile already has a betting session, its participants' betting is that
        // session, so the per-participant check is skipped.
        if (BettingHandler.hasSession(profile)) return;
        for (Participant participant : profile.getParticipants().values())
            Validate.isTrue(!BettingHandler.isCurrentlyBetting(participant),
                    Translations.t("betting.errors.already-betting", "%player%", participant.getName())[0]);
    }
}
