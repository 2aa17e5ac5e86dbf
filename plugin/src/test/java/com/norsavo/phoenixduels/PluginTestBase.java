package com.norsavo.phoenixduels;

import java.nio.file.Path;

import org.bukkit.craftbukkit.StandInPlugins;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the plug-in as a server does: BukkitPlatform from the real plugin.yml, after the outside
 * plug-ins' stand-ins, on a new stand-in server in a new folder for each test class (each test class
 * runs in a JVM of its own, so the plug-in's static state starts anew).
 */
public abstract class PluginTestBase {

    @TempDir
    protected static Path folder;

    protected static CraftServer server;
    protected static BukkitPlatform platform;

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void startServer() throws Exception {
        server = new CraftServer(folder.toFile());
        for (StandInPlugins.Entry entry : StandInPlugins.ALL)
            server.loadPlugin((Class<? extends JavaPlugin>) Class.forName(entry.mainClass()), entry.description());
        platform = server.loadPlugin(BukkitPlatform.class,
                new PluginDescriptionFile(PluginTestBase.class.getResourceAsStream("/plugin.yml")));
    }

    @AfterAll
    static void stopServer() {
        if (server != null)
            server.shutdown();
    }

    /** A player joins; an admin is also made op. */
    protected static CraftPlayer join(String name, boolean admin) {
        CraftPlayer player = server.join(name);
        if (admin)
            server.runOnMain(() -> player.setOp(true));
        return player;
    }

    /** The chat lines the player has received, as one text. */
    protected static String messages(CraftPlayer player) {
        return String.join("\n", player.getReceivedMessages());
    }
}
