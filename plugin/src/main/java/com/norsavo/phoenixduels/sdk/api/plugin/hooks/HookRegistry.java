package com.norsavo.phoenixduels.sdk.api.plugin.hooks;

/**
 * Holds the registered hook providers of a plugin.
 */
public interface HookRegistry {

    <P extends HookProvider> P getProvider(Class<P> clazz);
}
