package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;

/**
 * Builds a command action: who runs it (console or player) and the command.
 */
public class CommandActionBuilderLayout extends ActionBuilderLayout {

    public CommandActionBuilderLayout(ContainerLayout parent, ActionType type) {
        super(parent, type);
        argument("Executor (console/player)", "console");
        argument("Command", "say %player%");
    }
}
