/*
 * Implements the BROADCAST_WORLD action: it builds the text once from argument 0 and the executing
 * player, then sends it only to the players in that player's world.
 */
package com.norsavo.phoenixduels.actions.executors;

import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionException;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Sends argument 0 to every player in the executing player's world, with the executing player's
 * placeholders resolved and colour codes applied.
 */
public class BroadcastWorldAction extends Action {

    public BroadcastWorldAction(String[] arguments) {
        super("BROADCAST_WORLD", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        Player player = executor.getPlayer();
        // Placeholders are resolved for the executing player first and the '&' codes translated
        // after, so colour codes inside a placeholder's value also take effect.
        String text = ChatColor.translateAlternateColorCodes('&', Placeholders.setPlaceholders(getArgument(0), player));
        // Only the executor's current world is reached, and the executor is included; players in
        // other worlds get nothing.
        for (Player inWorld : player.getWorld().getPlayers())
            inWorld.sendMessage(text);
    }

    @Override
    public String getArgumentsSyntax() {
        return "<message>";
    }
}
