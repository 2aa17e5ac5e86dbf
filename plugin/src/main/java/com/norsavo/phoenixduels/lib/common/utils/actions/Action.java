package com.norsavo.phoenixduels.lib.common.utils.actions;

import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionArgumentException;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionException;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One parsed action line, "[NAME] a; b": its registered name and its trimmed arguments.
 */
@Getter
@AllArgsConstructor
public abstract class Action {

    protected final String name;
    protected final String[] arguments;

    public abstract void execute(ActionExecutor executor) throws ActionExecutionException;

    public abstract String getArgumentsSyntax();

    /**
     * The strict lookup: an index out of range throws, which the facade reports as invalid
     * arguments together with the syntax.
     */
    public String getArgument(int index) throws ActionExecutionArgumentException {
        if (index < 0 || index >= arguments.length) throw new ActionExecutionArgumentException();
        return arguments[index];
    }

    /**
     * Returns defaultValue for an index out of range or an empty argument.
     */
    public String getArgument(int index, String defaultValue) {
        if (index < 0 || index >= arguments.length || arguments[index].isEmpty()) return defaultValue;
        return arguments[index];
    }
}
