// Stand-in for Bukkit's org.bukkit.configuration.file.YamlConfiguration: a configuration parsed and written with
// SnakeYAML. Mappings become sections; a mapping with a "==" key becomes the ConfigurationSerializable it names.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    private final Yaml yaml;

    public YamlConfiguration() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setIndent(2);
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setWidth(Integer.MAX_VALUE);
        LoaderOptions loaderOptions = new LoaderOptions();
        loaderOptions.setMaxAliasesForCollections(Integer.MAX_VALUE);
        loaderOptions.setCodePointLimit(Integer.MAX_VALUE);
        yaml = new Yaml(new SafeConstructor(loaderOptions), new YamlRepresenter(dumperOptions), dumperOptions, loaderOptions);
    }

    @Override
    public String saveToString() {
        String dump = yaml.dump(getValues(false));
        if (dump.equals("{}\n"))
            dump = "";
        String header = options().header();
        return header == null || header.isEmpty() ? dump : "# " + header.replace("\n", "\n# ") + "\n\n" + dump;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            input = deserialize(yaml.load(contents));
        } catch (YAMLException | IllegalArgumentException e) {
            throw new InvalidConfigurationException(e);
        }
        if (input != null && !(input instanceof Map))
            throw new InvalidConfigurationException("Top level is not a Map.");
        // Unlike Bukkit's YamlConfiguration, which keeps the file's comments and reads its top
        // comment into options().header(), this stub drops every comment, so a load followed by a
        // save keeps only a header that was set in code.
        map.clear();
        if (input != null)
            convertMapsToSections((Map<?, ?>) input, this);
    }

    private static void convertMapsToSections(Map<?, ?> input, ConfigurationSection section) {
        for (Map.Entry<?, ?> entry : input.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map)
                convertMapsToSections((Map<?, ?>) entry.getValue(), section.createSection(key));
            else
                section.set(key, entry.getValue());
        }
    }

    /** Turns every mapping carrying a "==" type key (innermost first) into its object. */
    @SuppressWarnings("unchecked")
    private static Object deserialize(Object value) {
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value)
                list.add(deserialize(element));
            return list;
        }
        if (value instanceof Map) {
            Map<Object, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                result.put(entry.getKey(), deserialize(entry.getValue()));
            return result.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)
                    ? ConfigurationSerialization.deserializeObject((Map<String, ?>) (Map<?, ?>) result) : result;
        }
        return value;
    }

    @Override
    public YamlConfigurationOptions options() {
        if (options == null)
            options = new YamlConfigurationOptions(this);
        return (YamlConfigurationOptions) options;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
        } catch (IOException | InvalidConfigurationException e) {
            Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }

    /** Writes sections as mappings and serializable objects as mappings with their "==" type key. */
    private static final class YamlRepresenter extends Representer {

        YamlRepresenter(DumperOptions options) {
            super(options);
            multiRepresenters.put(ConfigurationSection.class, data -> representData(((ConfigurationSection) data).getValues(false)));
            multiRepresenters.put(ConfigurationSerializable.class, data -> {
                ConfigurationSerializable serializable = (ConfigurationSerializable) data;
                Map<String, Object> values = new LinkedHashMap<>();
                values.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, ConfigurationSerialization.getAlias(serializable.getClass()));
                values.putAll(serializable.serialize());
                return representData(values);
            });
        }
    }
}
