/*
 * Applies only to ranked profiles with the unranked-games requirement enabled. Each online member
 * without the bypass permission needs cached player data showing at least the configured number of
 * unranked wins.
 */
package com.norsavo.phoenixduels.facades.validators;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import org.bukkit.entity.Player;

/**
 * Ranked play, when the settings require it, is open only to players with enough unranked wins,
 * unless they hold the bypass permission.
 */
public class RankedRequirementValidation implements Validation<MatchProfile> {

    @Override
    public void validate(ValidationContext<MatchProfile> context) {
        MatchProfile profile = context.getSubject();
        SettingsConfiguration settings = Duels.getConfiguration();
        // Any other profile type, or a disabled requirement, passes without checks.
        if (profile.getType() != ProfileType.RANKED || !settings.isRankedUnrankedGamesRequirementEnabled()) return;

        int required = settings.getRankedUnrankedGamesRequirementAmount();
        for (Player player : profile.getOnlineMembers()) {
            if (player.hasPermission(settings.getRankedUnrankedGamesRequirementBypassPermission())) continue;
            // Only data already in the cache is used; missing data refuses the profile instead of
            // loading it.
            PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, false);
            Validate.isTrue(data != null, Translations.t("data-not-available")[0]);
            // With 10 required and 7 wins, the player is refused, and both numbers appear in the
            // message.
            Validate.isTrue(data.getUnrankedWins() >= required, Translations.t("ranked.errors.unranked-requirement",
                    "%player%", player.getName(), "%amount%", required, "%wins%", data.getUnrankedWins())[0]);
        }
    }
}
