package com.norsavo.phoenixduels.lib.common.utils.actions.exceptions;

/**
 * An action could not run. The facade rethrows it unchecked.
 */
public class ActionExecutionException extends Exception {

    public ActionExecutionException() {
        super();
    }

    public ActionExecutionException(String message) {
        super(message);
    }
}
