/*
 * Refuses a profile that still has pending or offline participants. When the settings require an
 * empty inventory, it also refuses any online member whose inventory is not empty.
 */
package com.norsavo.phoenixduels.facades.validators;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Everybody of the profile has accepted and is online, and, when the settings ask for it, comes
 * with an empty inventory.
 */
public class PlayersStateValidation implements Validation<MatchProfile> {

    @Override
    @SuppressWarnings("deprecation")
    public void validate(ValidationContext<MatchProfile> context) {
        MatchProfile profile = context.getSubject();
        // Pending state is gathered from the profile and, for challenges, from each team, combined
        // with |= so any single pending entry fails.
        boolean pending = profile.containsPendingParticipants();
        if (profile instanceof ChallengeMatchProfile)
            for (ChallengeMatchProfile.ChallengeProfileTeam team : ((ChallengeMatchProfile) profile).getTeams())
                pending |= team.containsPendingParticipants();
        Validate.isTrue(!pending, Translations.t("match.errors.pending-participants")[0]);
        // Offline participants are checked only after pending ones.
        Validate.isTrue(!profile.containsOfflineParticipants(), Translations.t("match.errors.offline-participants")[0]);

        // Without the empty-inventory setting, the check ends here.
        if (!Duels.getConfiguration().isMatchRequireEmptyInventory()) return;
        for (Player player : profile.getOnlineMembers())
            Validate.isTrue(isEmpty(player), Translations.t("match.errors.inventory-not-empty", "%player%", player.getName())[0]);
    }

    /**
     * Both the main contents and the armor slots are scanned; null and AIR stacks count as empty.
     */
    private static boolean isEmpty(Player player) {
        for (ItemStack item : player.getInventory().getContents())
            if (item != null && item.getType() != Material.AIR) return false;
        for (ItemStack item : player.getInventory().getArmorContents())
            if (item != null && item.getType() != Material.AIR) return false;
        return true;
    }
}
