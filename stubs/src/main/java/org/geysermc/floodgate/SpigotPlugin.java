// Stand-in for the Floodgate plugin (main class org.geysermc.floodgate.SpigotPlugin, plugin name "floodgate"):
// publishes the FloodgateApi and the Bedrock console commands (see standin.BedrockClients).
package org.geysermc.floodgate;

import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.floodgate.api.FloodgateApi;

import standin.BedrockClients;

public class SpigotPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        FloodgateApi.setInstance(new FloodgateApi());
        BedrockClients.registerCommands(this);
    }

    @Override
    public void onDisable() {
        FloodgateApi.setInstance(null);
    }
}
