/*
 * Starts a test CraftServer, loads a host plugin and registers a RECORD action that logs the
 * player's name and first argument. It runs a serialized action list that contains a DELAY.
 * Actions before the delay must run at once and in order, and the one after it only once enough
 * server ticks have passed.
 */
package com.norsavo.phoenixduels.lib.common.utils.actions;

import com.norsavo.phoenixduels.TestServerPlugin;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ActionsFacadeTest {

    @TempDir
    File folder;


    @Test
    void runsInOrderAndTheDelayedOneOnlyAfterItsTicks() throws Exception {
        CraftServer server = new CraftServer(folder);
        // Bukkit holds one global server, so it is set only when it is not already this instance.
        if (Bukkit.getServer() != server) Bukkit.setServer(server);
        TestServerPlugin.Host host = server.loadPlugin(TestServerPlugin.Host.class, new PluginDescriptionFile("ActionsTest", "1.0", TestServerPlugin.Host.class.getName()));
        try {
            List<String> ran = new ArrayList<>();
            ActionsFactory factory = new ActionsFactory();
            // The anonymous action writes into the shared list so the test can check order and
            // timing.
            factory.registerAction("RECORD", arguments -> new Action("RECORD", arguments) {
                @Override
                public void execute(ActionExecutor executor) throws ActionExecutionException {
                    ran.add(executor.getPlayer().getName() + ": " + getArgument(0));
                }

                @Override
                public String getArgumentsSyntax() {
                    return "<text>";
                }
            });
            CraftPlayer player = server.join("Alex");

            ActionsFacade.executeSerializedActions(factory, new TestServerPlugin(host),
                    Arrays.asList("[RECORD] one", "[record] two", "[DELAY] 0.5", "[RECORD] three"), player);
            // The delay holds back everything after it, so only the first two have run.
            assertEquals(Arrays.asList("Alex: one", "Alex: two"), ran);

            server.tick(9);
            // At 20 ticks per second, 0.5 s is 10 ticks, so 9 ticks are one short.
            assertEquals(2, ran.size(), "0.5 s is 10 ticks");
            server.tick(1);
            assertEquals(Arrays.asList("Alex: one", "Alex: two", "Alex: three"), ran);
        } finally {
            // Shutting down in finally stops the server even when an assertion fails.
            server.shutdown();
        }
    }
}
