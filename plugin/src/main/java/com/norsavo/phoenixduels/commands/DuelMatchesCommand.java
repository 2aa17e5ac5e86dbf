/*
 * Opens the menu registered as ongoing_matches; the command name comes from the configuration, and
 * any arguments are ignored.
 */
package com.norsavo.phoenixduels.commands;

import org.bukkit.entity.Player;

/**
 * Opens the list of running matches to spectate.
 */
public class DuelMatchesCommand extends PlayerOnlyCommand {

    public DuelMatchesCommand() {
        super(plugin().getConfiguration().getCommands().getDuelMatchesAlternative(), "phoenixduels.commands.matches");
    }

    @Override
    protected void run(Player player, String label, String[] args) {
        openMenu(player, "ongoing_matches");
    }
}
