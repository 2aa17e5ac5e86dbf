package com.norsavo.phoenixduels.sdk.platforms.server.hooks;

import com.norsavo.phoenixduels.sdk.api.plugin.hooks.HookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.registries.ServerHookRegistry;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * Describes a hook and decides whether it can be created: the registry creates the hook only when
 * the provider is available, enabled and compatible. A silent provider says nothing when it is
 * not available.
 */
@Getter
@Setter
public abstract class AbstractHookProvider implements HookProvider {
    private final String name;
    private @NonNull String description = "";
    private @NonNull String url = "";
    private boolean silent;
    private ServerHookRegistry registry;

    protected AbstractHookProvider(String name) {
        this.name = name;
    }

    public abstract boolean isAvailable();

    public abstract boolean isEnabled();

    public abstract boolean isCompatible();

    public abstract ServerHook createHook() throws Exception;
}
