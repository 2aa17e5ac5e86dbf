package com.norsavo.phoenixduels.configurations;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.limbo.ConfigurationFile;

import lombok.Getter;
import lombok.Setter;

/**
 * feature_toggles.yml. Each toggle is phrased as a disable option, so true turns the feature off;
 * every feature is on by default.
 */
@Getter
@Setter
public class FeatureTogglesConfiguration extends ConfigurationFile {
    @ConfigField private boolean disablePlayerFreeze;
    @ConfigField private boolean disableLeatherArmorColoring;
    @ConfigField private boolean disableVanillaStatTracking;
    @ConfigField private boolean disableInvitationsInMatch;
    @ConfigField private boolean disableArenaKnockback;

    @Override
    public Configuration clone() {
        return new FeatureTogglesConfiguration();
    }
}
