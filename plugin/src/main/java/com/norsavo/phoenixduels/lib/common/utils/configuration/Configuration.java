package com.norsavo.phoenixduels.lib.common.utils.configuration;

/**
 * Base of an object kept in a YAML file: its {@link com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField}
 * fields (its own and inherited) are read by the ConfigurationReader and written by the ConfigurationWriter.
 */
public abstract class Configuration {

    /**
     * A new instance of the same type, as each subclass defines it.
     */
    @Override
    public abstract Configuration clone();
}
