/*
 * Runs a list of actions for one player in order. executeSerializedActions parses all strings
 * first, so an unknown type throws before any action runs. A DelayAction schedules the rest of the
 * list on the plugin's scheduler and returns. Other actions run at once: argument errors are told
 * to the player and logged, and other execution failures stop the run.
 */
package com.norsavo.phoenixduels.lib.common.utils.actions;

import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionArgumentException;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionException;
import com.norsavo.phoenixduels.sdk.api.plugin.Plugin;
import com.norsavo.phoenixduels.lib.common.utils.actions.internal.DelayAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;

public class ActionsFacade {

    public static void executeSerializedActions(ActionsFactory factory, Plugin plugin,
                                                Collection<String> serializedActions, Player actor) {
        List<Action> actions = new ArrayList<>();
        for (String serializedAction : serializedActions)
            actions.add(factory.unserialize(serializedAction));

        executeActions(plugin, actions, actor);
    }

    public static void executeActions(Plugin plugin, Collection<Action> actions, Player actor) {
        // copy holds the actions not yet reached; each one is removed before it is handled, so a
        // delay resumes right after itself.
        List<Action> copy = new ArrayList<>(actions);
        for (Action action : actions) {
            copy.remove(action);
            if(action instanceof DelayAction) {
                double delay = ((DelayAction) action).getDelaySeconds();
                // Seconds to ticks at 20 per second: 1.5 gives 30, while 0.04 truncates to 0, so
                // that delay is skipped and the loop goes on.
                int delayTicks = (int) (delay * 20);
                if (delayTicks > 0) {
                    plugin.getScheduler().runSync(() -> executeActions(plugin, copy, actor), delayTicks);
                    return;
                }
            }else {
                try {
                    action.execute(new ActionExecutor(action, plugin, actor));
                } catch(ActionExecutionArgumentException ex) {
                    actor.sendMessage("§cAn error occurred while processing an action:");
                    actor.sendMessage("§7Invalid arguments for action \"" + action.getName() + "\". Expected syntax: " + action.getArgumentsSyntax());
                    plugin.getLogger().warn("Invalid arguments for action \"" + action.getName() + "\". Expected syntax: " + action.getArgumentsSyntax());
                } catch(ActionExecutionException ex) {
                    // Rethrown unchecked, so the remaining actions in this run are not executed.
                    throw new RuntimeException(ex);
                }
            }
        }
    }
}
