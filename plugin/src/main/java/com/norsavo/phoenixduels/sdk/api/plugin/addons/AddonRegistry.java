/*
 * Declares how addons are set up from a file, loaded, unloaded, unregistered and found by class or
 * name, and whether one is enabled.
 */
package com.norsavo.phoenixduels.sdk.api.plugin.addons;

import com.norsavo.phoenixduels.sdk.api.plugin.Plugin;

import java.io.File;
import java.io.IOException;

public interface AddonRegistry {

    Plugin getPlugin();

    boolean initAddon(File file);

    void loadAddon(Addon addon);

    void unloadAddon(Addon addon);

    void unregisterAddon(Addon addon) throws IOException;

    <T extends Addon> T getAddon(Class<T> addonClass);

    Addon getAddon(String name);

    boolean isAddonEnabled(String name);
}
