package com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions;

/**
 * A problem that stops reading a configuration.
 */
public class ErrorException extends Exception {

    public ErrorException(String message) {
        super(message);
    }

    public ErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
