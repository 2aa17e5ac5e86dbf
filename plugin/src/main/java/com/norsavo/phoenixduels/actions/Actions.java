/*
 * Keeps one shared ActionsFactory and registers eleven named action builders on it in a static
 * block, which runs when the class is first used, so getFactory, unserialize and serialize already
 * see them. Each registration links an upper-case key to a lambda that turns the argument array
 * into the matching Action object. The static methods only hand their work to that factory, so the
 * parsing and formatting rules live in ActionsFactory and not here.
 */
package com.norsavo.phoenixduels.actions;

import com.norsavo.phoenixduels.actions.executors.ActionBarAction;
import com.norsavo.phoenixduels.actions.executors.BroadcastAction;
import com.norsavo.phoenixduels.actions.executors.BroadcastWorldAction;
import com.norsavo.phoenixduels.actions.executors.CloseInventoryAction;
import com.norsavo.phoenixduels.actions.executors.CommandAction;
import com.norsavo.phoenixduels.actions.executors.GamemodeAction;
import com.norsavo.phoenixduels.actions.executors.MenuAction;
import com.norsavo.phoenixduels.actions.executors.MessageAction;
import com.norsavo.phoenixduels.actions.executors.PotionEffectAction;
import com.norsavo.phoenixduels.actions.executors.SoundAction;
import com.norsavo.phoenixduels.actions.executors.TitleAction;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFactory;

public final class Actions {

    /**
     * Single factory shared by every caller; extra actions registered through getFactory end up in
     * the same registry as the defaults.
     */
    private static ActionsFactory INSTANCE = new ActionsFactory();

    static {
        // Default Actions
        INSTANCE.registerAction("ACTION_BAR", arguments -> new ActionBarAction(arguments));
        // The lambda drops its arguments because this action takes none.
        INSTANCE.registerAction("CLOSE_INVENTORY", arguments -> new CloseInventoryAction());
        INSTANCE.registerAction("COMMAND", arguments -> new CommandAction(arguments));
        INSTANCE.registerAction("GAMEMODE", arguments -> new GamemodeAction(arguments));
        INSTANCE.registerAction("MESSAGE", arguments -> new MessageAction(arguments));
        INSTANCE.registerAction("POTION_EFFECT", arguments -> new PotionEffectAction(arguments));
        INSTANCE.registerAction("SOUND", arguments -> new SoundAction(arguments));
        INSTANCE.registerAction("TITLE", arguments -> new TitleAction(arguments));

        // Duel Actions
        INSTANCE.registerAction("MENU", arguments -> new MenuAction(arguments));
        INSTANCE.registerAction("BROADCAST", arguments -> new BroadcastAction(arguments));
        INSTANCE.registerAction("BROADCAST_WORLD", arguments -> new BroadcastWorldAction(arguments));
    }

    /**
     * Returns the shared factory so other code can register more action keys or use it directly.
     */
    public static ActionsFactory getFactory() {
        return INSTANCE;
    }

    /**
     * Turns a stored action string into an Action by way of the registered builders.
     */
    public static Action unserialize(String format) {
        return INSTANCE.unserialize(format);
    }

    /**
     * Does the reverse of unserialize for an existing Action.
     */
    public static String serialize(Action action) {
        return INSTANCE.serialize(action);
    }

}
