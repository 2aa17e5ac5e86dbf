/*
 * Flips the player's flag for refusing party invitations and tells them the new state. It runs
 * only after PlayerOnlyCommand has found the player's data cached.
 */
package com.norsavo.phoenixduels.commands;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.players.PlayerData;

import org.bukkit.entity.Player;

/**
 * Switches whether the player refuses party invitations.
 */
public class PartyRequestToggleCommand extends PlayerOnlyCommand {

    public PartyRequestToggleCommand() {
        super(plugin().getConfiguration().getCommands().getTogglePartyRequestAlternative(), "phoenixduels.commands.togglerequests");
    }

    @Override
    protected void run(Player player, String label, String[] args) {
        PlayerData data = Duels.getPlayersManager().getCachedDataNow(player);
        data.setRejectingPartyRequest(!data.isRejectingPartyRequest());
        // The message is picked after the flip, so it reports the new state: a player now
        // rejecting invitations gets parties-off.
        Translations.send(player, Translations.t(data.isRejectingPartyRequest() ? "requests.parties-off" : "requests.parties-on"));
    }
}
