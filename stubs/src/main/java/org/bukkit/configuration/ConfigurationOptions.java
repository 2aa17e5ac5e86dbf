// Stand-in for Bukkit's org.bukkit.configuration.ConfigurationOptions: whether defaults are copied into the output.
package org.bukkit.configuration;

public class ConfigurationOptions {

    private final Configuration configuration;
    /**
     * Unlike Bukkit, this stub has no path separator option, so MemorySection always splits paths
     * on '.'.
     */
    private boolean copyDefaults;

    protected ConfigurationOptions(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration configuration() {
        return configuration;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public ConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }
}
