/*
 * Implements the MESSAGE action: argument 0 is personalised for the executing player and sent only
 * to that player.
 */
package com.norsavo.phoenixduels.actions.executors;

import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionException;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Sends argument 0 to the executing player, with that player's placeholders resolved and
 * colour codes applied.
 */
public class MessageAction extends Action {

    public MessageAction(String[] arguments) {
        super("MESSAGE", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        Player player = executor.getPlayer();
        // Substitution happens before colour translation, so a placeholder value carrying '&'
        // codes is coloured as well.
        String text = ChatColor.translateAlternateColorCodes('&', Placeholders.setPlaceholders(getArgument(0), player));
        player.sendMessage(text);
    }

    @Override
    public String getArgumentsSyntax() {
        return "<message>";
    }
}
