// Stand-in for the Geyser plugin on Spigot (main class org.geysermc.geyser.platform.spigot.GeyserSpigotPlugin,
// plugin name "Geyser-Spigot"): publishes the GeyserApi and the Bedrock console commands (see
// standin.BedrockClients).
package org.geysermc.geyser.platform.spigot;

import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.geyser.api.GeyserApi;

import standin.BedrockClients;

public class GeyserSpigotPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        GeyserApi.setInstance(new GeyserApi());
        BedrockClients.registerCommands(this);
    }

    @Override
    public void onDisable() {
        GeyserApi.setInstance(null);
    }
}
