/*
 * Applies only to challenge profiles with a wager above zero. It requires money betting to be
 * enabled, the Vault hook to be present, and enough balance for each accepted, online participant.
 */
package com.norsavo.phoenixduels.facades.validators;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.utility.MoneyFormatterUtil;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHook;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHookProvider;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * A challenge with a money wager: wagers are allowed, an economy is there, and every accepted
 * player can pay the wager.
 */
public class MoneyBettingValidation implements Validation<MatchProfile> {

    @Override
    public void validate(ValidationContext<MatchProfile> context) {
        if (!(context.getSubject() instanceof ChallengeMatchProfile)) return;
        ChallengeMatchProfile profile = (ChallengeMatchProfile) context.getSubject();
        double wager = profile.getMoneyWager();
        // A wager of zero or less means no money bet, so nothing is checked.
        if (wager <= 0) return;

        Validate.isTrue(Duels.getConfiguration().isMoneyBettingEnabled(), Translations.t("betting.errors.money-disabled")[0]);
        // The hook is confirmed before the loop below calls it.
        Validate.isTrue(Duels.isHookEnabled(VaultHookProvider.class), Translations.t("betting.errors.no-economy")[0]);
        for (Participant participant : profile.getParticipants().values()) {
            Player player = Bukkit.getPlayer(participant.getUniqueId());
            // Pending or offline participants are skipped, so only accepted, online players are
            // charged against the wager.
            if (!participant.isAccepted() || player == null) continue;
            // Each player must hold the whole wager. With a wager of 100, a player holding 80
            // fails.
            Validate.isTrue(Duels.getHook(VaultHook.class).hasMoney(player, wager), Translations.t("no-money-for-bet",
                    "%player%", participant.getName(), "%money%", MoneyFormatterUtil.formatMoney(wager))[0]);
        }
    }
}
