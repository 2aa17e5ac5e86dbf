package com.norsavo.phoenixduels.commands;

import org.bukkit.entity.Player;

/**
 * Opens the items kept for the player (bets and items that did not fit after a match).
 */
public class LostItemsCommand extends PlayerOnlyCommand {

    public LostItemsCommand() {
        super(plugin().getConfiguration().getCommands().getLostItemsAlternative(), "phoenixduels.commands.lostitems");
    }

    @Override
    protected void run(Player player, String label, String[] args) {
        openMenu(player, "lost_items");
    }
}
