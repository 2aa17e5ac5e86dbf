/*
 * Marks a pause in an action list; the facade reads its delay and never calls execute, which
 * throws if invoked.
 */
package com.norsavo.phoenixduels.lib.common.utils.actions.internal;

import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.sdk.utilities.exceptions.NotImplementedException;

public class DelayAction extends Action {

    public DelayAction(String[] arguments) {
        super("DELAY", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) {
        throw new NotImplementedException();
    }

    @Override
    public String getArgumentsSyntax() {
        return "<delay>";
    }

    public double getDelaySeconds() {
        // The first argument in seconds, with "0" as the fallback; text that is not a number makes
        // Double.valueOf throw NumberFormatException.
        return Double.valueOf(getArgument(0, "0"));
    }
}
