package com.norsavo.phoenixduels.lib.common.utils.configuration.workers;

import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.logger.YamlLogger;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Binds a configuration to a file in the plugin's folder: load reads the file into it, save
 * writes it out, and validate does both so the file gains the keys it lacks.
 */
@Getter
public class ConfigurationWorker {

    protected final ServerPlugin plugin;
    protected final Configuration configuration;
    /** The bundled resource a missing file starts from, or null. */
    protected final String defaultResource;
    protected final String targetFileName;
    protected final File configurationFile;
    /** A silent worker does not report bad values. */
    @Setter protected boolean silent;

    /**
     * The file starts from the bundled resource of the same name, if there is one.
     */
    public ConfigurationWorker(ServerPlugin plugin, Configuration configuration, String fileName) {
        this(plugin, configuration, fileName, fileName);
    }

    public ConfigurationWorker(ServerPlugin plugin, Configuration configuration, String defaultResource, String fileName) {
        this.plugin = plugin;
        this.configuration = configuration;
        this.defaultResource = defaultResource;
        this.targetFileName = fileName;
        this.configurationFile = new File(plugin.getDataFolder(), fileName);
    }

    /**
     * Creates the file when missing (from the default resource if it is bundled), reads it into
     * the configuration, and writes the configuration back onto it: keys the file lacks get the
     * configuration's defaults, and the values it has are kept, as are keys it has that the
     * configuration does not know.
     */
    public void validate() throws Exception {
        if (!configurationFile.exists() && defaultResource != null) {
            try (InputStream resource = plugin.getResource(defaultResource)) {
                if (resource != null) {
                    configurationFile.getParentFile().mkdirs();
                    Files.copy(resource, configurationFile.toPath());
                }
            }
        }
        YamlConfiguration yaml = read();
        write(yaml);
    }

    /**
     * Reads the file into the configuration. A missing file changes nothing.
     */
    public void load() throws Exception {
        read();
    }

    /**
     * Writes the configuration to the file, replacing what it held.
     */
    public void save() throws Exception {
        write(new YamlConfiguration());
    }

    private YamlConfiguration read() throws Exception {
        YamlConfiguration yaml = new YamlConfiguration();
        if (configurationFile.exists()) yaml.load(configurationFile);
        ConfigurationReader reader = new ConfigurationReader();
        reader.setLogger(logger());
        reader.injectYamlSection(yaml, configuration);
        return yaml;
    }

    /**
     * Writes through a temporary file that then replaces the target, so a failed write leaves
     * the old file whole.
     */
    private synchronized void write(YamlConfiguration yaml) throws Exception {
        ConfigurationWriter writer = new ConfigurationWriter(configuration);
        writer.setLogger(logger());
        writer.writeConfiguration(yaml);

        File folder = configurationFile.getAbsoluteFile().getParentFile();
        folder.mkdirs();
        File temporary = new File(folder, configurationFile.getName() + ".tmp");
        Files.write(temporary.toPath(), yaml.saveToString().getBytes(StandardCharsets.UTF_8));
        Files.move(temporary.toPath(), configurationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private YamlLogger logger() {
        return new YamlLogger() {
            @Override
            public void warning(String path, String message) {
                if (!silent) plugin.getLogger().warn(targetFileName + " (" + path + "): " + message);
            }

            @Override
            public void error(String path, String message, Throwable cause) {
                if (cause == null) plugin.getLogger().error(targetFileName + " (" + path + "): " + message);
                else plugin.getLogger().error(targetFileName + " (" + path + "): " + message, cause);
            }
        };
    }
}
