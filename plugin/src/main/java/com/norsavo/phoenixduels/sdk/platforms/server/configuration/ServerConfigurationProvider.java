/*
 * Loads YAML from a reader or a file with Bukkit's YamlConfiguration and exposes it through the
 * SDK's YamlConfiguration interface. Each view is a record that holds the document root and the
 * section it points at. getSection returns a new view on a child section. save always writes from
 * the root, so saving through any nested view writes the whole document. Parse errors reach the
 * caller as InvalidConfigurationException from load.
 */
package com.norsavo.phoenixduels.sdk.platforms.server.configuration;

import com.norsavo.phoenixduels.sdk.api.config.YamlConfiguration;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

/**
 * Reads YAML through Bukkit's configuration classes.
 */
@RequiredArgsConstructor
public class ServerConfigurationProvider {
    private final ServerPlugin plugin;

    public YamlConfiguration load(Reader reader) throws IOException, InvalidConfigurationException {
        org.bukkit.configuration.file.YamlConfiguration yaml = new org.bukkit.configuration.file.YamlConfiguration();
        yaml.load(reader);
        // The top-level view: root and section are the same object.
        return new BukkitYaml(yaml, yaml);
    }

    public YamlConfiguration load(File file) throws IOException, InvalidConfigurationException {
        org.bukkit.configuration.file.YamlConfiguration yaml = new org.bukkit.configuration.file.YamlConfiguration();
        yaml.load(file);
        return new BukkitYaml(yaml, yaml);
    }

    /** A section of a Bukkit YAML document; saving writes the whole document. */
    private record BukkitYaml(org.bukkit.configuration.file.YamlConfiguration root, ConfigurationSection section)
            implements YamlConfiguration {

        @Override
        public YamlConfiguration getSection(String path) {
            // Null when the path is missing or holds a plain value.
            ConfigurationSection child = section.getConfigurationSection(path);
            // In that case an empty section is created at the path, so getSection never returns
            // null. This changes the document, and a later save writes the new section.
            return new BukkitYaml(root, child != null ? child : section.createSection(path));
        }

        @Override
        public Set<String> getKeys(boolean deep) {
            return section.getKeys(deep);
        }

        @Override
        public boolean isSection(String path) {
            return section.isConfigurationSection(path);
        }

        @Override
        public String getString(String path) {
            return section.getString(path);
        }

        @Override
        public List<String> getStringList(String path) {
            return section.getStringList(path);
        }

        @Override
        public void set(String path, Object value) {
            // Java object arrays are stored as lists, so new String[]{"a", "b"} becomes the list
            // [a, b] rather than an array object.
            section.set(path, value instanceof Object[] array ? Arrays.asList(array) : value);
        }

        @Override
        public void save(File file) throws IOException {
            // Writes the root, not just this section.
            root.save(file);
        }
    }
}
