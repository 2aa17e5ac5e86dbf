package com.norsavo.phoenixduels.internal.ranking;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * One global rating from the per-mode ones: the rounded average over the modes that can be played
 * ranked, a mode without a rating counting as the default rating. With no such mode, the average of
 * the ratings the player has.
 */
public class GlobalRatingCalculator {

    private static final Set<PlayerMode> RANKED = EnumSet.of(PlayerMode.RANKED_SOLO, PlayerMode.RANKED_DUO,
            PlayerMode.RANKED_TRIO, PlayerMode.RANKED_QUAD);

    private final ModesManager modesManager;

    public GlobalRatingCalculator(ModesManager modesManager) {
        this.modesManager = modesManager;
    }

    /**
     * @param scores mode identifier to rating
     */
    public int calculate(Map<String, Integer> scores) {
        int defaultRating = Duels.getEloRanking().getDefaultRating();
        long sum = 0;
        int count = 0;
        for (Mode mode : modesManager.getModes()) {
            if (mode.getAllowedPlayerType().stream().noneMatch(RANKED::contains)) continue;
            sum += scores.getOrDefault(mode.getIdentifier(), defaultRating);
            count++;
        }
        if (count == 0) {
            for (int score : scores.values()) sum += score;
            count = scores.size();
        }
        return count == 0 ? defaultRating : (int) Math.round((double) sum / count);
    }
}
