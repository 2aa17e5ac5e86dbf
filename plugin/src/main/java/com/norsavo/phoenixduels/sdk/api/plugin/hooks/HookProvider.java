package com.norsavo.phoenixduels.sdk.api.plugin.hooks;

/**
 * Marker for a provider that can create a hook into another plug-in or library.
 */
public interface HookProvider {
}
