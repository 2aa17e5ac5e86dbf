/*
 * Checks that ConfigurationWorker.validate merges a YAML file into a Configuration object and
 * writes the result back. Fields are read from keys that are present, and keys that are missing
 * are added with the field's default. Keys that match no field, even inside a nested section, stay
 * in the file. Each test writes the file under the host plugin's data folder before it builds the
 * worker, and shuts the server down in finally.
 */
package com.norsavo.phoenixduels.lib.common.utils.configuration.workers;

import com.norsavo.phoenixduels.TestServerPlugin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ConfigurationWorkerTest {

    @TempDir
    File folder;

    /**
     * Holds three mapped fields. roundsToWin is expected under rounds-to-win, and the explicit
     * path puts chatEnabled inside the match section.
     */
    static class Settings extends Configuration {
        @ConfigField String name = "default";
        @ConfigField int roundsToWin = 3;
        @ConfigField(path = "match.chat-enabled") boolean chatEnabled = true;

        /**
         * Returns a fresh instance holding only the field defaults.
         */
        @Override
        public Configuration clone() {
            return new Settings();
        }
    }

    /**
     * A plain object whose fields are mapped inside the section named after the field that holds
     * it.
     */
    static class Nested {
        @ConfigField boolean chatEnabled = true;
    }

    /**
     * Maps the match section through a nested object instead of a dotted path.
     */
    static class NestedSettings extends Configuration {
        @ConfigField Nested match = new Nested();

        @Override
        public Configuration clone() {
            return new NestedSettings();
        }
    }

    @Test
    void validateAddsMissingKeysAndKeepsPresentValues() throws Exception {
        CraftServer server = new CraftServer(folder);
        if (Bukkit.getServer() != server) Bukkit.setServer(server);
        TestServerPlugin.Host host = server.loadPlugin(TestServerPlugin.Host.class, new PluginDescriptionFile("WorkerTest", "1.0", TestServerPlugin.Host.class.getName()));
        File file = new File(host.getDataFolder(), "settings/main.yml");
        file.getParentFile().mkdirs();
        // The file sets name and match.chat-enabled, leaves out rounds-to-win, and adds a key that
        // no field maps.
        Files.write(file.toPath(), "name: custom\nmatch:\n  chat-enabled: false\nunknown: kept\n".getBytes(StandardCharsets.UTF_8));

        try {
            Settings settings = new Settings();
            // validate both loads the values into the object and saves the merged file.
            new ConfigurationWorker(new TestServerPlugin(host), settings, null, "settings/main.yml").validate();

            assertEquals("custom", settings.name);
            // The file's false overrides the field default of true.
            assertEquals(false, settings.chatEnabled);
            YamlConfiguration written = YamlConfiguration.loadConfiguration(file);
            assertEquals("custom", written.getString("name"));
            // A default of true makes sure the false comes from the file and not from a missing
            // key.
            assertEquals(false, written.getBoolean("match.chat-enabled", true));
            assertTrue(written.contains("rounds-to-win"), "the missing key is written");
            // The missing key is written with the field's default of 3.
            assertEquals(3, written.getInt("rounds-to-win"));
            // A key with no field must survive the rewrite.
            assertEquals("kept", written.getString("unknown"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    void validateKeepsUnknownKeysOfANestedSection() throws Exception {
        CraftServer server = new CraftServer(folder);
        if (Bukkit.getServer() != server) Bukkit.setServer(server);
        TestServerPlugin.Host host = server.loadPlugin(TestServerPlugin.Host.class, new PluginDescriptionFile("WorkerTest", "1.0", TestServerPlugin.Host.class.getName()));
        File file = new File(host.getDataFolder(), "nested.yml");
        file.getParentFile().mkdirs();
        // note lies in the same section as a mapped key but matches no field of Nested.
        Files.write(file.toPath(), "match:\n  chat-enabled: false\n  note: kept\n".getBytes(StandardCharsets.UTF_8));

        try {
            new ConfigurationWorker(new TestServerPlugin(host), new NestedSettings(), null, "nested.yml").validate();

            YamlConfiguration written = YamlConfiguration.loadConfiguration(file);
            assertEquals(false, written.getBoolean("match.chat-enabled", true));
            // Writing the nested section back must keep its unmapped keys too.
            assertEquals("kept", written.getString("match.note"));
        } finally {
            server.shutdown();
        }
    }
}
