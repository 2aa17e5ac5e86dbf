// Stand-in for Bukkit's org.bukkit.configuration.file.YamlConfigurationOptions: the options of a YAML file.
package org.bukkit.configuration.file;

/**
 * Unlike Bukkit's class, there is no indent option here.
 */
public class YamlConfigurationOptions extends FileConfigurationOptions {

    protected YamlConfigurationOptions(YamlConfiguration configuration) {
        super(configuration);
    }

    @Override
    public YamlConfigurationOptions copyDefaults(boolean value) {
        super.copyDefaults(value);
        return this;
    }

    @Override
    public YamlConfigurationOptions header(String value) {
        super.header(value);
        return this;
    }
}
