package com.norsavo.phoenixduels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.api.events.PlayerDataLoadEvent;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.ExtensionContext;

/** The start of the plug-in (issue 7): enable and disable, first-run files, player data, the admin command. */
@ExtendWith(StartTest.ServerLog.class)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest extends PluginTestBase {

    /** Keeps every log line of the server, from before the plug-in starts. */
    static class ServerLog extends Handler implements BeforeAllCallback {
        static final List<LogRecord> RECORDS = new CopyOnWriteArrayList<>();

        @Override public void beforeAll(ExtensionContext context) { Logger.getLogger("").addHandler(this); }
        @Override public void publish(LogRecord record) { RECORDS.add(record); }
        @Override public void flush() { }
        @Override public void close() { }

        static String errors() {
            StringBuilder out = new StringBuilder();
            for (LogRecord r : RECORDS)
                if (r.getLevel().intValue() >= Level.SEVERE.intValue() || r.getThrown() != null)
                    out.append(r.getMessage()).append(' ').append(r.getThrown()).append('\n');
            return out.toString();
        }

        static boolean printed(String line) {
            return RECORDS.stream().anyMatch(r -> line.equals(r.getMessage()));
        }
    }

    @Test
    @Order(1)
    void firstStartEnablesWithoutErrorAndWritesTheDefaults() throws Exception {
        assertTrue(platform.isEnabled());
        File data = platform.getDataFolder();
        assertTrue(until(() -> new File(data, "modes/soup.yml").isFile() && new File(data, "kits/soup.yml").isFile(), 500));
        // A 1.8.8 server gets classic, uhc and soup (crystal needs 1.16), each bound to its own kit.
        for (String mode : new String[]{"classic", "uhc", "soup"}) {
            String modeFile = new String(Files.readAllBytes(new File(data, "modes/" + mode + ".yml").toPath()));
            assertTrue(modeFile.contains("kit-id: " + mode), modeFile);
            assertTrue(new File(data, "kits/" + mode + ".yml").isFile(), mode);
        }
        assertTrue(new String(Files.readAllBytes(new File(data, "kits/classic.yml").toPath())).contains("DIAMOND_SWORD"));
        assertTrue(ServerLog.printed("Loaded 3 kits."), "kits line");
        assertTrue(ServerLog.printed("Loaded 3 modes."), "modes line");
        assertTrue(new File(data, "config.yml").isFile());
        assertTrue(new File(data, "menus/stats.yml").isFile());
        assertTrue(new File(data, "phoenixtest_db.db").isFile());
        // Every manager is up: its commands answer.
        for (String command : new String[]{"duel", "duelmatches", "queue", "party", "stats", "spectate", "lostitems",
                "toggleduelrequest", "togglepartyrequest", "duelsettings", "killeffects", "leave"})
            assertNotNull(server.getCommandMap().getCommand(command), command);
        assertEquals("", ServerLog.errors());
    }

    @Test
    @Order(2)
    void joiningPlayerDataIsLoadedAndSavedAgainOnQuit() throws Exception {
        List<String> loaded = new CopyOnWriteArrayList<>();
        server.runOnMain(() -> server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onLoad(PlayerDataLoadEvent event) {
                loaded.add(event.getPlayer().getName());
            }
        }, platform));

        CraftPlayer steve = join("Steve", false);
        assertTrue(until(() -> loaded.contains("Steve"), 500));
        steve.chat("/toggleduelrequest");
        server.quit(steve);
        // Evicted from memory five seconds after the quit, with a last save.
        CraftPlayer gone = steve;
        assertTrue(until(() -> !Duels.getPlayersManager().isDataCached(gone), 500));
        assertEquals(1, storedRefusal("Steve"));

        loaded.clear();
        steve = join("Steve", false);
        assertTrue(until(() -> loaded.contains("Steve"), 500));
        steve.chat("/toggleduelrequest");
        assertTrue(until(() -> storedRefusal("Steve") == 0, 500));
    }

    /** The player's stored "refuses duel requests" column, -1 when it has no row. */
    private static int storedRefusal(String name) {
        File db = new File(platform.getDataFolder(), "phoenixtest_db.db");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db);
             ResultSet r = c.createStatement().executeQuery("SELECT rejectingDuelsRequest FROM " + playersTable(c)
                     + " WHERE playerName = '" + name + "'")) {
            return r.next() ? r.getInt(1) : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static String playersTable(Connection c) throws Exception {
        try (ResultSet r = c.getMetaData().getTables(null, null, "%_players_table", null)) {
            r.next();
            return r.getString("TABLE_NAME");
        }
    }

    @Test
    @Order(3)
    void adminCommandAnswersAdminsAndRefusesOthers() {
        CraftPlayer admin = join("Admin", true);
        CraftPlayer player = join("Player", false);
        admin.chat("/phoenixduels");
        player.chat("/phoenixduels");
        assertTrue(messages(admin).contains("/phoenixduels editor"), messages(admin));
        assertTrue(messages(player).contains("You are not allowed to use this command."), messages(player));
        assertFalse(messages(player).contains("/phoenixduels editor"));
    }

    @Test
    @Order(4)
    void disableLeavesNoError() {
        server.shutdown();
        assertFalse(platform.isEnabled());
        assertEquals("", ServerLog.errors());
    }
}
