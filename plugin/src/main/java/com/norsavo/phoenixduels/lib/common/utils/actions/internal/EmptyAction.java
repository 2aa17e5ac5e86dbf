/*
 * An action named EMPTY with no arguments that does nothing; the factory returns it for text that
 * lacks an action in brackets.
 */
package com.norsavo.phoenixduels.lib.common.utils.actions.internal;

import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;

public class EmptyAction extends Action {

    public EmptyAction() {
        super("EMPTY", new String[0]);
    }

    @Override
    public void execute(ActionExecutor executor) {}

    @Override
    public String getArgumentsSyntax() {
        return "";
    }
}
