/*
 * Resolves the selected mode id through the modes manager and checks it step by step, stopping at
 * the first failure. The steps, in order, are: an id is set, the mode exists, it is enabled, and
 * it allows the profile's player mode. When the mode needs a permission, every online member must
 * also hold it.
 */
package com.norsavo.phoenixduels.facades.validators;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import org.bukkit.entity.Player;

/**
 * The profile has a mode that exists, is enabled, can be played as the profile's player mode, and
 * that every player of the profile may use.
 */
public class SelectedModeValidation implements Validation<MatchProfile> {

    @Override
    public void validate(ValidationContext<MatchProfile> context) {
        MatchProfile profile = context.getSubject();
        // The id is checked first, so the lookup never receives a null id.
        Validate.isTrue(profile.getSelectedModeId() != null, Translations.t("match.errors.no-mode-selected")[0]);
        Mode mode = Duels.getModesManager().getModeOrNull(profile.getSelectedModeId());
        Validate.isTrue(mode != null, Translations.t("errors.mode-does-not-exist")[0]);
        Validate.isTrue(mode.isEnabled(), Translations.t("errors.mode-disabled", "%mode%", mode.getDisplayName())[0]);
        // The message names the mode and the tag of the player mode that was refused.
        Validate.isTrue(mode.getAllowedPlayerType().contains(profile.getPlayerMode()),
                Translations.t("errors.mode-not-allowed", "%mode%", mode.getDisplayName(), "%type%", profile.getPlayerMode().getTag())[0]);
        // Modes without a required permission skip the member loop.
        if (!mode.isPermissionRequired()) return;
        // Only online members are checked; an offline member is not asked for the permission.
        for (Player player : profile.getOnlineMembers())
            Validate.isTrue(player.hasPermission(mode.getPermission()), Translations.t("errors.mode-no-permission")[0]);
    }
}
