/*
 * Registers the MetadataVanish hook provider, which builds MetadataVanishHook instances.
 * Enablement and compatibility are fixed to true, so isAvailable alone decides whether the hook is
 * offered.
 */
package com.norsavo.phoenixduels.sdk.hooks.vanish;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import org.bukkit.Bukkit;

public class MetadataVanishHookProvider extends AbstractHookProvider {
    public MetadataVanishHookProvider() {
        super("MetadataVanish");
        setDescription("Generic vanish detection via the \"vanished\" metadata convention shared by PremiumVanish, SuperVanish, VanishNoPacket, CMI and others.");
        setSilent(true);
    }

    /**
     * The lookup is by plugin name, so it only sees a plugin registered under exactly that name.
     */
    @Override
    public boolean isAvailable() {
        // Not offered while Essentials is installed.
        return Bukkit.getPluginManager().getPlugin("Essentials") == null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public ServerHook createHook() {
        MetadataVanishHook hook = new MetadataVanishHook();
        // Each hook is tied to the provider that created it before it is handed out.
        hook.unsafe().setProvider(this);
        return hook;
    }
}
