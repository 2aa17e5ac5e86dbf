/*
 * While loaded, registers a PlaceholderAPI expansion named after the plugin, and answers each
 * placeholder request by asking the provider's requesters in turn. load builds and registers the
 * expansion; unload unregisters it and clears the field, so reload (unload then load) leaves a
 * single registration. setPlaceholders hands text to PlaceholderAPI for expansion by any
 * registered expansion, not only this one.
 */
package com.norsavo.phoenixduels.sdk.hooks.placeholderapi;

import com.norsavo.phoenixduels.sdk.api.plugin.Plugin;
import com.norsavo.phoenixduels.sdk.hooks.placeholderapi.expansions.PlaceholderRequester;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import lombok.NonNull;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlaceholderHook extends ServerHook {
    private PlaceholderExpansion expansion;

    protected PlaceholderHook() {
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
        Plugin plugin = this.getHookRegistry().getPlugin();
        expansion = new PlaceholderExpansion() {
            @Override
            public @NotNull String getIdentifier() {
                // For example, a plugin named "Phoenix Duels" gets the identifier "phoenix_duels",
                // so its placeholders take the form %phoenix_duels_<params>%.
                return plugin.getName().toLowerCase().replace(" ", "_");
            }

            @Override
            public @NotNull String getAuthor() {
                return plugin.getName().replace(" ", "");
            }

            @Override
            public @NotNull String getVersion() {
                return "1.0.0";
            }

            @Override
            public boolean persist() {
                // Keeps the expansion registered when PlaceholderAPI reloads its own expansions.
                return true;
            }

            @Override
            public String onRequest(OfflinePlayer player, @NotNull String params) {
                // The first non-null answer wins, in the order that getRequesters().values()
                // gives; null overall leaves the placeholder unresolved.
                for (PlaceholderRequester requester : PlaceholderHook.this.getProvider().getRequesters().values()) {
                    String result = requester.onRequest(player, params);
                    if (result != null) {
                        return result;
                    }
                }

                return null;
            }
        };

        expansion.register();
    }

    @Override
    public void unload() {
        // The null check lets unload run before any load, or twice, without error.
        if (expansion != null) {
            expansion.unregister();
            expansion = null;
        }
    }

    @Override
    public void reload() throws Exception {
        this.unload();
        this.load();
    }

    @Override
    public PlaceholderHookProvider getProvider() {
        return (PlaceholderHookProvider) super.getProvider();
    }

    /**
     * Set placeholders for a player.
     *
     * @param text   Text to set placeholders for.
     * @param player Player to set placeholders for.
     * @return Text with placeholders set.
     */
    public String setPlaceholders(@NonNull String text, Player player) {
        return PlaceholderAPI.setPlaceholders(player, text);
    }
}
