/*
 * Detects Bedrock players and sends them forms through the Geyser API singleton, looked up on
 * every call by the player's UUID.
 */
package com.norsavo.phoenixduels.sdk.hooks.geyser;

import com.norsavo.phoenixduels.sdk.hooks.bedrock.BedrockHook;

import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.Form;
import org.geysermc.geyser.api.GeyserApi;

/**
 * Bedrock players and forms through the Geyser API.
 */
public class GeyserHook extends BedrockHook {

    GeyserHook() {
    }

    @Override
    public boolean isBedrockPlayer(Player player) {
        return GeyserApi.api().isBedrockPlayer(player.getUniqueId());
    }

    @Override
    public boolean sendForm(Player player, Form form) {
        // Short-circuits to false for other players, so Geyser is only asked to send to players it
        // reports as Bedrock.
        return isBedrockPlayer(player) && GeyserApi.api().sendForm(player.getUniqueId(), form);
    }
}
