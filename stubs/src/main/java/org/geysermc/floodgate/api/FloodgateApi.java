// Stand-in for Floodgate's org.geysermc.floodgate.api.FloodgateApi; the Bedrock players and forms are those of the
// stand-in Bedrock clients (standin.BedrockClients). getInstance() is null while Floodgate is not enabled.
package org.geysermc.floodgate.api;

import java.util.UUID;

import org.geysermc.cumulus.form.Form;

import standin.BedrockClients;

public class FloodgateApi {
    private static FloodgateApi instance;

    public static FloodgateApi getInstance() {
        return instance;
    }

    /** Set by the Floodgate stand-in plugin on enable, cleared on disable. */
    public static void setInstance(FloodgateApi api) {
        instance = api;
    }

    public boolean isFloodgatePlayer(UUID uuid) {
        return BedrockClients.isBedrock(uuid);
    }

    public boolean sendForm(UUID uuid, Form form) {
        return BedrockClients.send(uuid, form);
    }
}
