package com.norsavo.phoenixduels.facades.validators;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import org.bukkit.entity.Player;

/**
 * Nobody of the profile stands in a world where duels are off. Challenges skip this when the
 * settings allow challenges from such worlds.
 */
public class DisabledWorldsValidation implements Validation<MatchProfile> {

    @Override
    public void validate(ValidationContext<MatchProfile> context) {
        MatchProfile profile = context.getSubject();
        if (profile.getType() == ProfileType.CHALLENGE && Duels.getConfiguration().isAllowChallengesFromDisabledWorlds()) return;
        for (Player player : profile.getOnlineMembers())
            Validate.isTrue(!Duels.getConfiguration().isWorldDisabled(player.getWorld()),
                    Translations.t("match.errors.disabled-world-other", "%player%", player.getName())[0]);
    }
}
