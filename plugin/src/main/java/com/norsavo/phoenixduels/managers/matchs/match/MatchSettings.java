/*
 * Describes how a match is played: player mode, profile type, spectator flag, rounds to win, money
 * stake and per-player item stakes, plus one mutable flag for skipping the pre-round countdown.
 * The query methods turn these fields into booleans that callers test.
 */
package com.norsavo.phoenixduels.managers.matchs.match;

import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.lib.common.utils.objects.ListMap;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.bukkit.inventory.ItemStack;

@Getter
@ToString
@RequiredArgsConstructor
@AllArgsConstructor
public class MatchSettings {
    private final PlayerMode playerMode;
    private final ProfileType profileType;
    private final boolean externalSpectatorEnabled;
    private final int roundsToWin;
    private final double moneyBet;
    /**
     * Item stakes keyed by player UUID; this must not be null, because isItemsBetting calls
     * isEmpty on it.
     */
    private final ListMap<UUID, ItemStack> bettings;

    @Setter
    private boolean skipPreRoundCountdown;

    /**
     * Calls the six-argument constructor that Lombok builds from the final fields, so
     * skipPreRoundCountdown starts out false.
     */
    public static MatchSettings from(PlayerMode playerType, ProfileType profileType, boolean externalSpectatorEnabled,
                                     int roundsToWin, double moneyBet, ListMap<UUID, ItemStack> bettings) {
        return new MatchSettings(playerType, profileType, externalSpectatorEnabled, roundsToWin, moneyBet, bettings);
    }

    public boolean isRanked() {
       return profileType == ProfileType.RANKED;
    }

    public boolean isUnranked() {
        return profileType == ProfileType.UNRANKED;
    }

    public boolean isChallenge() {
        return profileType == ProfileType.CHALLENGE;
    }

    @Deprecated
    public boolean isSolo() {
        return playerMode.isSolo();
    }

    /**
     * Only PARTY_FFA counts as free-for-all, whatever isSolo reports.
     */
    public boolean isFFA() {
        return playerMode == PlayerMode.PARTY_FFA;
    }

    /**
     * A stake of zero or below means no money bet.
     */
    public boolean isMoneyBetting() {
        return moneyBet > 0;
    }

    public boolean isItemsBetting() {
        return !bettings.isEmpty();
    }
}
