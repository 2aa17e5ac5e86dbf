package com.norsavo.phoenixduels.sdk.platforms.server.registries;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The platform's extension point. The plugin registers no extensions of its own, so loading and
 * unloading only track the state.
 */
@RequiredArgsConstructor
public class ServerExtensionRegistry {
    private final ServerPlugin plugin;
    @Getter
    private boolean loaded;

    public void loadExtensions() {
        loaded = true;
    }

    public void unloadExtensions() {
        loaded = false;
    }
}
