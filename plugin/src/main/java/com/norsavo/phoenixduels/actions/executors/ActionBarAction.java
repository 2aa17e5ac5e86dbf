/*
 * Shows a message above the executing player's hotbar, using the first argument as the text.
 */
package com.norsavo.phoenixduels.actions.executors;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionException;

import org.bukkit.ChatColor;

public class ActionBarAction extends Action {

    public ActionBarAction(String[] arguments) {
        super("ACTION_BAR", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        // Placeholders are filled in for the player before '&' codes are translated, so '&' codes
        // that come from placeholder values are colored too. The packet goes to a one-element list
        // that holds only this player.
        Utilities.getNMSFactory().sendActionBarPacket(Lists.newArrayList(executor.getPlayer()), ChatColor.translateAlternateColorCodes('&', Placeholders.setPlaceholders(getArgument(0), executor.getPlayer())));
    }

    @Override
    public String getArgumentsSyntax() {
        return "<message>";
    }
}
