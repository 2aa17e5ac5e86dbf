/*
 * Checks one first start of the plugin on a fresh server and folder. A root-logger handler, added
 * before the base class starts the server, keeps every log record. The test waits for the default
 * mode and kit files, checks the kit and mode load lines, the config, menu and database files and
 * the registered commands. It then shuts the server down and checks that no error was logged
 * before or after the shutdown.
 */
package com.norsavo.phoenixduels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.ExtensionContext;

/** The plugin starts and stops without a logged error, and its first start writes the default files. */
@ExtendWith(StartTest.ServerLog.class)
class StartTest extends PluginTestBase {

    /** Keeps every log line of the server, from before the plugin starts. */
    static class ServerLog extends Handler implements BeforeAllCallback {
        /**
         * A copy-on-write list, so records published from other threads can be added while the
         * test thread loops over them in errors() and printed().
         */
        static final List<LogRecord> RECORDS = new CopyOnWriteArrayList<>();

        @Override public void beforeAll(ExtensionContext context) { Logger.getLogger("").addHandler(this); }
        @Override public void publish(LogRecord record) { RECORDS.add(record); }
        @Override public void flush() { }
        @Override public void close() { }

        static String errors() {
            StringBuilder out = new StringBuilder();
            // A record counts as an error when its level is SEVERE or higher, or when it carries a
            // throwable at any level, so a warning with an exception also fails the test.
            for (LogRecord r : RECORDS)
                if (r.getLevel().intValue() >= Level.SEVERE.intValue() || r.getThrown() != null)
                    out.append(r.getMessage()).append(' ').append(r.getThrown()).append('\n');
            return out.toString();
        }

        static boolean printed(String line) {
            // The raw message is matched exactly, so a record logged with format parameters is
            // compared unformatted.
            return RECORDS.stream().anyMatch(r -> line.equals(r.getMessage()));
        }
    }

    @Test
    void firstStartWritesTheDefaultsAndStartAndStopLogNoError() throws Exception {
        assertTrue(platform.isEnabled());
        File data = platform.getDataFolder();
        // A 1.8.8 server gets classic, uhc and soup (crystal needs 1.16), each bound to its own kit.
        for (String mode : new String[]{"classic", "uhc", "soup"}) {
            File modeFile = new File(data, "modes/" + mode + ".yml");
            // Polls for up to 500 ticks because the mode files are written in the background. The
            // kit-id line shows that the mode was written with its own kit bound.
            assertTrue(until(() -> modeFile.isFile() && text(modeFile).contains("kit-id: " + mode), 500), mode);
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
        // Checked before the shutdown, so a startup error is reported apart from a shutdown one.
        assertEquals("", ServerLog.errors());

        server.shutdown();
        assertFalse(platform.isEnabled());
        assertEquals("", ServerLog.errors());
    }

    /**
     * Returns "" while the file can't be read, so the polling condition stays false instead of
     * throwing.
     */
    private static String text(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return "";
        }
    }
}
