package com.norsavo.phoenixduels.sdk.api.exceptions;

/**
 * An action was given arguments that do not fit its syntax.
 */
public class ActionExecutionArgumentException extends ActionExecutionException {

    public ActionExecutionArgumentException() {
    }
}
