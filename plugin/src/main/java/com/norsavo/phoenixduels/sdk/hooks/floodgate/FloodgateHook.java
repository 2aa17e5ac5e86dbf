/*
 * Detects Bedrock players and sends them forms by asking the Floodgate API singleton on every
 * call, keyed by the player's UUID.
 */
package com.norsavo.phoenixduels.sdk.hooks.floodgate;

import com.norsavo.phoenixduels.sdk.hooks.bedrock.BedrockHook;

import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.Form;
import org.geysermc.floodgate.api.FloodgateApi;

/**
 * Bedrock players and forms through the Floodgate API.
 */
public class FloodgateHook extends BedrockHook {

    FloodgateHook() {
    }

    @Override
    public boolean isBedrockPlayer(Player player) {
        return FloodgateApi.getInstance().isFloodgatePlayer(player.getUniqueId());
    }

    @Override
    public boolean sendForm(Player player, Form form) {
        // The Bedrock check runs first, so a Java player gets false and the form never reaches
        // Floodgate.
        return isBedrockPlayer(player) && FloodgateApi.getInstance().sendForm(player.getUniqueId(), form);
    }
}
