package com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions;

/**
 * A bad value: it is logged with its path and the field keeps its default.
 */
public class WarningException extends Exception {

    public WarningException(String message) {
        super(message);
    }
}
