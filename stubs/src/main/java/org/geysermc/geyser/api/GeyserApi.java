// Stand-in for Geyser's org.geysermc.geyser.api.GeyserApi; the Bedrock players and forms are those of the stand-in
// Bedrock clients (standin.BedrockClients). api() is null while Geyser is not enabled.
package org.geysermc.geyser.api;

import java.util.UUID;

import org.geysermc.cumulus.form.Form;

import standin.BedrockClients;

public class GeyserApi {
    private static GeyserApi instance;

    public static GeyserApi api() {
        return instance;
    }

    /** Set by the Geyser stand-in plugin on enable, cleared on disable. */
    public static void setInstance(GeyserApi api) {
        instance = api;
    }

    public boolean isBedrockPlayer(UUID uuid) {
        return BedrockClients.isBedrock(uuid);
    }

    public boolean sendForm(UUID uuid, Form form) {
        return BedrockClients.send(uuid, form);
    }
}
