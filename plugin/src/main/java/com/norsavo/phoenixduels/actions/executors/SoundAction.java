/*
 * Plays a sound to the executing player, with the name, volume and pitch taken from the arguments.
 */
package com.norsavo.phoenixduels.actions.executors;

import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionException;
import com.norsavo.phoenixduels.lib.xseries.XSound;

import java.util.Optional;

public class SoundAction extends Action {

    public SoundAction(String[] arguments) {
        super("SOUND", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        // The name is upper-cased before matching; if nothing matches, the action returns without
        // sound or error.
        Optional<XSound> sound = XSound.matchXSound(getArgument(0).toUpperCase());
        if (!sound.isPresent()) {
            return;
        }
        // Volume and pitch are parsed only after a match, so a bad number throws
        // NumberFormatException only when the sound exists.
        sound.get().play(executor.getPlayer(), Float.valueOf(getArgument(1)), Float.valueOf(getArgument(2)));
    }

    @Override
    public String getArgumentsSyntax() {
        return "<sound>; <volume>; <pitch>";
    }
}
