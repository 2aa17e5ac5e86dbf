/*
 * Opens the menu registered as settings; the command name comes from the configuration, and any
 * arguments are ignored.
 */
package com.norsavo.phoenixduels.commands;

import org.bukkit.entity.Player;

/**
 * Opens the player's duel and party request preferences.
 */
public class DuelSettingsCommand extends PlayerOnlyCommand {

    public DuelSettingsCommand() {
        super(plugin().getConfiguration().getCommands().getDuelSettingsAlternative(), "phoenixduels.commands.settings");
    }

    @Override
    protected void run(Player player, String label, String[] args) {
        openMenu(player, "settings");
    }
}
