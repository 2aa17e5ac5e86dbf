/*
 * Collects the placeholder requesters for the PlaceholderAPI hook and creates that hook bound to
 * this provider. Compatibility is always true, so only the plugin's presence decides.
 */
package com.norsavo.phoenixduels.sdk.hooks.placeholderapi;

import com.norsavo.phoenixduels.sdk.hooks.placeholderapi.expansions.PlaceholderRequester;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

/**
 * Provides the PlaceholderAPI hook. The requesters answer the expansion's placeholders in the order
 * they were given.
 */
public class PlaceholderHookProvider extends PluginHookProvider {
    /**
     * Requesters are keyed by their runtime class, so two requesters of the same class collapse
     * into one entry. The later requester replaces the earlier one's value but keeps the first
     * one's position in the LinkedHashMap.
     */
    @Getter
    private final Map<Class<?>, PlaceholderRequester> requesters = new LinkedHashMap<>();

    public PlaceholderHookProvider(PlaceholderRequester... requesters) {
        super("PlaceholderAPI");
        setDescription("It is needed to use placeholders of other plugins and to offer ours.");
        setUrl("https://www.spigotmc.org/resources/placeholderapi.6245/");
        for (PlaceholderRequester requester : requesters) {
            this.requesters.put(requester.getClass(), requester);
        }
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        PlaceholderHook hook = new PlaceholderHook();
        hook.unsafe().setProvider(this);
        return hook;
    }
}
