/*
 * Sends a title and subtitle to the executing player, with optional fade-in, stay and fade-out
 * timings.
 */
package com.norsavo.phoenixduels.actions.executors;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.exceptions.ActionExecutionException;

import org.bukkit.ChatColor;

public class TitleAction extends Action {

    public TitleAction(String[] arguments) {
        super("TITLE", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        int fadeIn, stay, fadeOut;
        // The three timings are parsed together, so if any one is bad, all three reset to 1, 3, 1.
        // For example, "10; x; 20" gives 1, 3, 1, not 10 and 20 with one default.
        try {
            fadeIn = Integer.parseInt(getArgument(2));
            stay = Integer.parseInt(getArgument(3));
            fadeOut = Integer.parseInt(getArgument(4));
        } catch (NumberFormatException ignored) {
            fadeIn = 1;
            stay = 3;
            fadeOut = 1;
        }

        // Title and subtitle each have placeholders filled in for the player first and '&' color
        // codes translated after; the timings are passed to sendTitlePacket as they are.
        Utilities.getNMSFactory().sendTitlePacket(Lists.newArrayList(executor.getPlayer()), ChatColor.translateAlternateColorCodes('&', Placeholders.setPlaceholders(getArgument(0), executor.getPlayer())), ChatColor.translateAlternateColorCodes('&', Placeholders.setPlaceholders(getArgument(1), executor.getPlayer())), fadeIn, stay, fadeOut);
    }

    @Override
    public String getArgumentsSyntax() {
        return "<title>; <subtitle>; <fadein>; <stay>; <fadeout>";
    }
}
