package com.norsavo.phoenixduels.limbo;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;

/**
 * A configuration kept in its own file of the data folder, with the worker that reads and writes
 * it: {@code (X) new X().init("x.yml")} binds it, {@code getWorker().validate()} then loads it.
 */
public abstract class ConfigurationFile extends Configuration {

    private ConfigurationWorker worker;

    /**
     * Binds this configuration to the file; nothing is read yet.
     *
     * @return this configuration
     */
    public ConfigurationFile init(String fileName) throws Exception {
        this.worker = new ConfigurationWorker(PhoenixDuels.getInstance(), this, fileName);
        return this;
    }

    public ConfigurationWorker getWorker() {
        return worker;
    }
}
