/*
 * Flips the player's flag for refusing duel challenges and tells them the new state. It runs only
 * after PlayerOnlyCommand has found the player's data cached.
 */
package com.norsavo.phoenixduels.commands;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.players.PlayerData;

import org.bukkit.entity.Player;

/**
 * Switches whether the player refuses duel challenges.
 */
public class DuelRequestToggleCommand extends PlayerOnlyCommand {

    public DuelRequestToggleCommand() {
        super(plugin().getConfiguration().getCommands().getToggleDuelRequestAlternative(), "phoenixduels.commands.togglerequests");
    }

    @Override
    protected void run(Player player, String label, String[] args) {
        PlayerData data = Duels.getPlayersManager().getCachedDataNow(player);
        data.setRejectingDuelsRequest(!data.isRejectingDuelsRequest());
        // The message is picked after the flip, so it reports the new state: a player now
        // rejecting requests gets duels-off.
        Translations.send(player, Translations.t(data.isRejectingDuelsRequest() ? "requests.duels-off" : "requests.duels-on"));
    }
}
