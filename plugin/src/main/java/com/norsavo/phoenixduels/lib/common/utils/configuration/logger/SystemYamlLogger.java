package com.norsavo.phoenixduels.lib.common.utils.configuration.logger;

/**
 * Prints warnings to System.out and errors to System.err, for use without a server.
 */
public class SystemYamlLogger implements YamlLogger {

    @Override
    public void warning(String path, String message) {
        System.out.println("[WARNING] " + path + ": " + message);
    }

    @Override
    public void error(String path, String message, Throwable cause) {
        System.err.println("[ERROR] " + path + ": " + message);
        if (cause != null)
            cause.printStackTrace();
    }
}
