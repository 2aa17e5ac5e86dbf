package com.norsavo.phoenixduels.api;

import com.norsavo.phoenixduels.sdk.api.config.PluginConfiguration;

/**
 * The duels plug-in as other plug-ins see it.
 */
public interface DuelsPlugin {

    PluginConfiguration getConfiguration();

    boolean isDebugEnabled();
}
