package com.norsavo.phoenixduels.actions.executors;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionArgumentException;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionException;
import com.norsavo.phoenixduels.registry.MenuRegistry;

/**
 * "[MENU] stats": opens the registered menu with that key for the player running the action.
 */
public class MenuAction extends Action {

    public MenuAction(String[] arguments) {
        super("MENU", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        String key = getArgument(0);
        ContainerLayout menu = MenuRegistry.getInstance().getMenuOrNull(key);
        // An unknown key is an invalid argument: the player is told the syntax and a warning is logged.
        if (menu == null) throw new ActionExecutionArgumentException();
        menu.open(executor.getPlayer());
    }

    @Override
    public String getArgumentsSyntax() {
        return "<menu>";
    }
}
