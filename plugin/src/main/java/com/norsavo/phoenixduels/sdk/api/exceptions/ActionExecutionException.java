package com.norsavo.phoenixduels.sdk.api.exceptions;

/**
 * An action could not be run.
 */
public class ActionExecutionException extends Exception {

    public ActionExecutionException() {
    }

    public ActionExecutionException(String message) {
        super(message);
    }
}
