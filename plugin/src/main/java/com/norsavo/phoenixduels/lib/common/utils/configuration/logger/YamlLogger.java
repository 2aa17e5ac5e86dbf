package com.norsavo.phoenixduels.lib.common.utils.configuration.logger;

/**
 * Receives the problems found while reading or writing a configuration.
 */
public interface YamlLogger {

    /**
     * A bad value at {@code path}; the field kept its default.
     */
    void warning(String path, String message);

    /**
     * A problem that stopped reading or writing at {@code path}; {@code cause} may be null.
     */
    void error(String path, String message, Throwable cause);
}
