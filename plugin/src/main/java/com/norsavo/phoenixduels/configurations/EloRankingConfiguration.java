package com.norsavo.phoenixduels.configurations;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.limbo.ConfigurationFile;

import lombok.Getter;
import lombok.Setter;

/**
 * elo.yml: how ranked matches move ratings. A player without a rating in a mode starts at the
 * default; each result moves the rating by at most the K-factor, kept within [min, max]; ranked
 * queues pair players whose ratings are at most the tolerance apart.
 */
@Getter
@Setter
public class EloRankingConfiguration extends ConfigurationFile {
    @ConfigField private int minRating;
    @ConfigField private int maxRating;
    @ConfigField private int kFactor;
    @ConfigField private int defaultRating;
    @ConfigField private int tolerance;

    public EloRankingConfiguration() {
        minRating = 0;
        maxRating = 5000;
        kFactor = 32;
        defaultRating = 1000;
        tolerance = 100;
    }

    @Override
    public Configuration clone() {
        // Fresh defaults, not a copy.
        return new EloRankingConfiguration();
    }
}
