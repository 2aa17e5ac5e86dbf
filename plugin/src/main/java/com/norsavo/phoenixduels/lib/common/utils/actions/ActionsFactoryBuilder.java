/*
 * Adds action types to a factory through lambdas: each name registered by action() yields Actions
 * that wrap their arguments in ActionArguments and pass them to the lambda. Calls chain, and
 * build() returns the same factory, so action() still changes it after build.
 */
package com.norsavo.phoenixduels.lib.common.utils.actions;

import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionArgumentException;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionException;

public class ActionsFactoryBuilder {

    private final ActionsFactory factory;

    public ActionsFactoryBuilder(ActionsFactory factory) {
        this.factory = factory;
    }

    public ActionsFactoryBuilder action(String name, ActionBuilderInterface executor) {
        factory.registerAction(name, (arguments)-> new Action(name, arguments) {
            @Override
            public void execute(ActionExecutor ex) throws ActionExecutionException {
                executor.execute(ex, new ActionArguments(arguments));
            }

            @Override
            public String getArgumentsSyntax() {
                // Empty, so the facade's invalid-argument message shows no expected syntax for
                // these actions.
                return "";
            }
        });
        return this;
    }

    public ActionsFactory build() {
        return factory;
    }

    public interface ActionBuilderInterface {

        void execute(ActionExecutor executor, ActionArguments arguments) throws ActionExecutionException;
    }

    public static class ActionArguments {

        private final String[] arguments;

        public ActionArguments(String[] arguments) {
            this.arguments = arguments;
        }

        public String get(int index) throws ActionExecutionArgumentException {
            if (index < 0 || index >= arguments.length) {
                // An out-of-range index throws the exception that the facade reports to the player
                // and the log instead of stopping the run.
                throw new ActionExecutionArgumentException();
            }
            return arguments[index];
        }

        public String get(int index, String defaultValue) {
            if (index < 0 || index >= arguments.length) {
                // For optional arguments: with only one argument, get(1, "10") returns "10".
                return defaultValue;
            }
            return arguments[index];
        }

    }
}
