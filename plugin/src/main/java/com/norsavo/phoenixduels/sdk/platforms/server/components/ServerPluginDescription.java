/*
 * Copies the name, version and author list from the wrapped plugin's PluginDescriptionFile once,
 * when the object is built; Lombok generates the getters for the three fields.
 */
package com.norsavo.phoenixduels.sdk.platforms.server.components;

import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.List;

import lombok.Getter;

import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Name, version and authors from the plugin.yml.
 */
@Getter
public class ServerPluginDescription {
    private final String name;
    private final String version;
    private final List<String> authors;

    public ServerPluginDescription(ServerPlugin plugin) {
        // Read once here; the getters return these stored values and never ask the description
        // again.
        PluginDescriptionFile description = plugin.getOriginal().getDescription();
        this.name = description.getName();
        this.version = description.getVersion();
        this.authors = description.getAuthors();
    }
}
