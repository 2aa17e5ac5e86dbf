/*
 * Starts a test server and plugin before each test and builds and initializes the command manager
 * on the server's main thread. The test registers enabled and disabled commands before and after
 * load, dispatches them as a player and as the console, unregisters one, and unloads and reloads
 * the rest. Along the way it checks the server's known-commands map, the recorded calls and the
 * messages the player received. Every manager call goes through runOnMain, and each command
 * appends to the shared calls list.
 */
package com.norsavo.phoenixduels.sdk.platforms.server.commands;

import com.norsavo.phoenixduels.TestServerPlugin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Commands registered through the command manager are dispatched by the server and gone after
 * unregistering.
 */
class ServerCommandManagerTest {
    @TempDir
    File folder;
    private CraftServer server;
    private ServerCommandManager manager;
    private final List<String> calls = new ArrayList<>();

    /**
     * Each command records "sender /label args" and replies "ran " with its name, so dispatch can
     * be traced through the calls list and the player's messages.
     */
    private ServerCommand command(String name) {
        return new ServerCommand(name) {
            @Override
            public boolean execute(ServerCommandManager manager, CommandSender sender, String label, String[] args) {
                calls.add(sender.getName() + " /" + label + " " + String.join(" ", args));
                sender.sendMessage("ran " + getName());
                return true;
            }

            @Override
            public List<String> tabComplete(ServerCommandManager manager, CommandSender sender, String label, String[] args) {
                // Fixed completions, returned whatever the arguments.
                return List.of("alpha", "beta");
            }
        };
    }

    @BeforeEach
    void start() throws Exception {
        server = new CraftServer(folder);
        TestServerPlugin.Host host = server.loadPlugin(TestServerPlugin.Host.class,
                new PluginDescriptionFile("SdkTest", "1.0", TestServerPlugin.Host.class.getName()));
        // The manager is created and initialized on the main thread, where the server expects
        // command map changes.
        manager = server.runOnMain(() -> new TestServerPlugin(host).getCommandManager());
        server.runOnMain(manager::init);
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    @Test
    void commandsAreDispatchedByTheServerAndGoneAfterUnregistering() {
        ServerCommand duel = command("duel");
        ServerCommand off = command("spectate");
        server.runOnMain(() -> manager.registerCommand(duel, true));
        server.runOnMain(() -> manager.registerCommand(off, false));
        // Before load, registering only records the command; nothing reaches the server's map.
        assertNull(duel.getRegisteredCommand(), "commands enter the map when the manager loads");

        server.runOnMain(() -> manager.load());
        assertNotNull(duel.getRegisteredCommand());
        assertNull(off.getRegisteredCommand(), "a disabled command stays out of the map");
        assertSame(duel.getRegisteredCommand(), manager.getBukkitKnownCommands().get("duel"));
        // The command is also reachable under the plugin name in lower case followed by a colon.
        assertSame(duel.getRegisteredCommand(), manager.getBukkitKnownCommands().get("sdktest:duel"));
        assertFalse(manager.getBukkitKnownCommands().containsKey("spectate"));

        // Registered after load: it takes effect at once.
        ServerCommand queue = command("queue");
        server.runOnMain(() -> manager.registerCommand(queue, true));
        // Once the manager is loaded, registering puts the command in the map at once.
        assertNotNull(queue.getRegisteredCommand());

        CraftPlayer player = server.join("Alex");
        assertTrue(server.dispatchCommand(player, "duel Steve 3"));
        assertTrue(server.dispatchCommand(player, "sdktest:duel now"));
        // With no arguments, String.join gives an empty string, which leaves the trailing space in
        // "CONSOLE /queue ".
        assertTrue(server.dispatchCommand(server.getConsoleSender(), "queue"));
        // A disabled command is unknown to the server, so dispatch returns false.
        assertFalse(server.dispatchCommand(player, "spectate"));
        assertEquals(List.of("Alex /duel Steve 3", "Alex /sdktest:duel now", "CONSOLE /queue "), calls);
        assertTrue(player.getReceivedMessages().contains("ran duel"));
        // A single empty argument stands for completing the first word.
        assertEquals(List.of("alpha", "beta"), duel.getRegisteredCommand().tabComplete(player, "duel", new String[]{""}));

        // Unregistering removes both labels and drops the command from the manager's own list.
        server.runOnMain(() -> manager.unregisterCommand(duel));
        assertNull(duel.getRegisteredCommand());
        assertFalse(manager.getRegisteredCommands().contains(duel));
        assertFalse(manager.getBukkitKnownCommands().containsKey("duel"));
        assertFalse(manager.getBukkitKnownCommands().containsKey("sdktest:duel"));
        assertFalse(server.dispatchCommand(player, "duel Steve"));
        // The call count stays at 3, so the last dispatch ran nothing.
        assertEquals(3, calls.size(), "an unregistered command no longer runs");

        // Unloading takes the rest out of the map; the manager keeps them for the next load.
        server.runOnMain(() -> manager.unload());
        assertFalse(server.dispatchCommand(player, "queue"));
        // Unloading only removes commands from the server map; the manager's list is unchanged.
        assertTrue(manager.getRegisteredCommands().contains(queue));
        server.runOnMain(() -> manager.load());
        assertTrue(server.dispatchCommand(player, "queue"));
        // After reload, queue runs again and brings the count to 4.
        assertEquals(4, calls.size());
    }
}
