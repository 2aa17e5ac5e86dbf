/*
 * Gives the executing player a potion effect built from an effect name, a duration in seconds and
 * an amplifier.
 */
package com.norsavo.phoenixduels.actions.executors;

import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionArgumentException;
import com.norsavo.phoenixduels.lib.xseries.XPotion;

import java.util.Optional;

public class PotionEffectAction extends Action {

    public PotionEffectAction(String[] arguments) {
        super("POTION_EFFECT", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionArgumentException {
        // A value that is not a number throws NumberFormatException here, before the effect name
        // is even looked up.
        int duration = Integer.valueOf(getArgument(1));
        // A negative duration means the longest possible effect: Integer.MAX_VALUE ticks.
        // Otherwise seconds are multiplied by 20, so 10 becomes 200 ticks.
        if (duration < 0) {
            duration = Integer.MAX_VALUE;
        } else {
            duration = duration * 20; // Seconds to ticks
        }
        int amplifier = Integer.valueOf(getArgument(2));
        Optional<XPotion> optional = XPotion.matchXPotion(getArgument(0));
        // An effect name that matches nothing makes the action quietly do nothing.
        if (!optional.isPresent()) {
            return;
        }
        executor.getPlayer().addPotionEffect(optional.get().buildPotionEffect(duration, amplifier));
    }

    @Override
    public String getArgumentsSyntax() {
        return "<effect>; <duration>; <amplifier>";
    }
}
