package com.norsavo.phoenixduels.sdk.platforms.server.hooks;

import com.norsavo.phoenixduels.sdk.platforms.server.registries.ServerHookRegistry;

import lombok.Getter;

/**
 * A hook into another plugin. The registry creates it through its provider, initializes it once,
 * then loads and unloads it; {@link #unsafe()} gives the registry and providers the setters.
 */
public abstract class ServerHook {
    private final Unsafe unsafe = new Unsafe();
    @Getter
    private boolean enabled;
    private AbstractHookProvider provider;
    @Getter
    private ServerHookRegistry hookRegistry;

    public abstract void init() throws Exception;

    public abstract void load() throws Exception;

    public abstract void unload() throws Exception;

    public abstract void reload() throws Exception;

    public AbstractHookProvider getProvider() {
        return provider;
    }

    public Unsafe unsafe() {
        return unsafe;
    }

    /** Setters meant for the registry and the provider only. */
    public class Unsafe {

        public void initialize(ServerHookRegistry registry) throws Exception {
            hookRegistry = registry;
            init();
        }

        public void setEnabled(boolean value) {
            enabled = value;
        }

        public void setProvider(AbstractHookProvider value) {
            provider = value;
        }
    }
}
