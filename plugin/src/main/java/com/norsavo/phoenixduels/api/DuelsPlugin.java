package com.norsavo.phoenixduels.api;

import com.norsavo.phoenixduels.sdk.api.config.PluginConfiguration;

/**
 * The duels plugin as other plugins see it.
 */
public interface DuelsPlugin {

    PluginConfiguration getConfiguration();

    boolean isDebugEnabled();
}
