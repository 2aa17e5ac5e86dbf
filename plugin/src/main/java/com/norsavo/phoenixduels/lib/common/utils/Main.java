/*
 * Loads and saves a sounds configuration between a YAML file and a typed object using the
 * configuration reader and writer. main calls only read, which opens the file at a fixed absolute
 * path (creating it empty if it is missing), saves it back, and maps it onto a SoundsFactory
 * through a ConfigurationReader built over an AdaptersFactory. write goes the other way and
 * serializes a newly constructed SoundsFactory into the same file through a ConfigurationWriter.
 * CustomSound is the serializable element type nested inside the SoundsFactory map.
 */
package com.norsavo.phoenixduels.lib.common.utils;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.AdaptersFactory;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.Serializable;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.logger.SystemYamlLogger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.bukkit.configuration.file.YamlConfiguration;

public class Main {

    public static void main(String[] args) throws IOException, ErrorException {
        read();
    }

    public static void write() throws IOException, ErrorException {
        AdaptersFactory adaptersFactory = new AdaptersFactory();

        SoundsFactory soundsFactory1 = new SoundsFactory();

        File testing = new File("D:\\servers\\spigotserver_v1.20.4\\plugins\\PhoenixDuels\\testing.yml");
        if (!testing.exists())
            testing.createNewFile();

        SystemYamlLogger logger = new SystemYamlLogger();
        ConfigurationWriter writer = new ConfigurationWriter(soundsFactory1);
        writer.setLogger(logger);

        // The writer fills in the YAML object that was loaded from disk, so keys already in the
        // file stay unless the writer overwrites them.
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(testing);
        writer.writeConfiguration(yaml);

        yaml.save(testing);
        writer.writeConfiguration(yaml);
        yaml.save(testing);
        System.out.println("Done");
    }

    public static SoundsFactory read() throws IOException, ErrorException {
        AdaptersFactory adaptersFactory = new AdaptersFactory();

        SoundsFactory settings = new SoundsFactory();
        File file1 = new File("D:\\servers\\spigotserver_v1.20.4\\plugins\\PhoenixDuels\\testing.yml");
        if (!file1.exists())
            file1.createNewFile();

        SystemYamlLogger logger = new SystemYamlLogger();

        YamlConfiguration yaml1 = YamlConfiguration.loadConfiguration(file1);
        // This save runs before any reading, so it writes the loaded content straight back to the
        // file.
        yaml1.save(file1);

        ConfigurationReader reader = new ConfigurationReader(adaptersFactory);
        reader.setLogger(logger);
        // The reader is given only the class token and returns its own instance; its result, not
        // the local settings object, is printed and returned.
        SoundsFactory fetched = reader.readConfiguration(yaml1, SoundsFactory.class);

        System.out.println(fetched);
        return fetched;
    }

    public enum SoundType {

        REQUEST,
        JOIN_QUEUE,
        LEAVE_QUEUE,
        START,
        DEFEAT,
        DRAW,
        WINNING,
        ;
    }

    @Getter
    @Setter
    @ToString
    @AllArgsConstructor
    @NoArgsConstructor
    @Serializable
    public static class CustomSound {

        /**
         * With the no-args constructor, the initializers give name "none" and volume and pitch 1;
         * the all-args constructor sets all three directly.
         */
        @ConfigField
        private String name = "none";
        @ConfigField
        private float volume = 1;
        @ConfigField
        private float pitch = 1;
    }

    @Getter
    @NoArgsConstructor
    @AllArgsConstructor
    @ToString
    public static class SoundsFactory extends Configuration {

        @ConfigField
        private Map<String, Map<Integer, List<CustomSound>>> sounds = new HashMap<>();

        @Override
        public Configuration clone() {
            // Builds a new instance with an empty sounds map; entries in this instance's map are
            // not carried over.
            return new SoundsFactory();
        }
    }
}
