/*
 * Closes whatever inventory the executing player has open, with no arguments.
 */
package com.norsavo.phoenixduels.actions.executors;

import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionException;

public class CloseInventoryAction extends Action {

    public CloseInventoryAction() {
        // An empty argument array matches the empty syntax string below.
        super("CLOSE_INVENTORY", new String[0]);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        executor.getPlayer().closeInventory();
        // Makes the player's client refresh its inventory view after the close.
        executor.getPlayer().updateInventory();
    }

    @Override
    public String getArgumentsSyntax() {
        return "";
    }
}
