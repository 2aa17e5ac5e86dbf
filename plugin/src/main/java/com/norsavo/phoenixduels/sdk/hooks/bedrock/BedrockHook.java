package com.norsavo.phoenixduels.sdk.hooks.bedrock;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.Form;

/**
 * A hook into a plugin that lets Bedrock players join (Floodgate or Geyser): it tells Bedrock
 * players apart and sends them Cumulus forms in place of chest menus.
 */
public abstract class BedrockHook extends ServerHook {

    public abstract boolean isBedrockPlayer(Player player);

    /** @return false when the form could not be sent, for example to a Java player. */
    public abstract boolean sendForm(Player player, Form form);

    @Override
    public void init() {
    }

    @Override
    public void load() {
    }

    @Override
    public void unload() {
    }

    @Override
    public void reload() {
    }
}
