/*
 * Sets the executing player's game mode from the mode named in the first argument.
 */
package com.norsavo.phoenixduels.actions.executors;

import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionException;

import org.bukkit.GameMode;

public class GamemodeAction extends Action {

    public GamemodeAction(String[] arguments) {
        super("GAMEMODE", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        // The name is upper-cased before GameMode.valueOf, so "creative" works; an unknown name
        // makes valueOf throw IllegalArgumentException.
        executor.getPlayer().setGameMode(GameMode.valueOf(getArgument(0).toUpperCase()));
    }

    @Override
    public String getArgumentsSyntax() {
        return "<gamemode>";
    }
}
