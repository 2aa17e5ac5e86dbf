package com.norsavo.phoenixduels.lib.common.utils.actions.exceptions;

/**
 * An action was given too few or malformed arguments. The facade tells the player the expected
 * syntax.
 */
public class ActionExecutionArgumentException extends ActionExecutionException {

    public ActionExecutionArgumentException() {
        super();
    }
}
