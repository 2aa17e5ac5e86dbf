package com.norsavo.phoenixduels.sdk.api.plugin.hooks;

/**
 * Marker for a provider that can create a hook into another plugin or library.
 */
public interface HookProvider {
}
