package com.norsavo.phoenixduels.facades.validators;

import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.cooldown.CooldownHandler;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import org.bukkit.entity.Player;

/**
 * Nobody of the profile is under a match cooldown. The cooldowns are started by whoever holds a
 * player back from playing for a while, through {@link #COOLDOWNS}.
 */
public class CooldownValidation implements Validation<MatchProfile> {

    public static final CooldownHandler COOLDOWNS = new CooldownHandler();

    @Override
    public void validate(ValidationContext<MatchProfile> context) {
        for (Player player : context.getSubject().getOnlineMembers())
            Validate.isTrue(!COOLDOWNS.haveCooldown(player), Translations.t("match.errors.cooldown", "%player%", player.getName())[0]);
    }
}
