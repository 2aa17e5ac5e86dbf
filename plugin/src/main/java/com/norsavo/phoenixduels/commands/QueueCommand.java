/*
 * Opens the queue menu, or for "leave" finds the queued profile holding the player and lets only
 * its leader take it out through MatchFacade. Any other argument shows the usage text.
 */
package com.norsavo.phoenixduels.commands;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.Translations;

import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the queue menu; "leave" takes the player's queue entry (their party's, for its leader) out
 * of the queue.
 */
public class QueueCommand extends PlayerOnlyCommand {

    public QueueCommand() {
        super(plugin().getConfiguration().getCommands().getQueueAlternative(), "phoenixduels.commands.queue");
    }

    @Override
    protected void run(Player player, String label, String[] args) {
        if (args.length == 0) {
            openMenu(player, "queue");
            return;
        }
        if (!args[0].equalsIgnoreCase("leave")) {
            usage(player, "commands.queue", label);
            return;
        }

        // Searches all queued profiles for one whose members include the player and takes the
        // first found; null means the player is not queued.
        MatchProfile queued = Duels.getMatchsManager().getInQueue().values().stream()
                .filter(profile -> profile.getMembers().containsKey(player.getUniqueId())).findFirst().orElse(null);
        if (queued == null) {
            Translations.send(player, Translations.t("queue.not-in"));
        } else if (!queued.getLeaderUniqueId().equals(player.getUniqueId())) {
            Translations.send(player, Translations.t("party.errors.only-party-owner"));
        } else {
            MatchFacade.stopMatchmaking(queued);
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return args.length == 1 ? filter(Stream.of("leave"), args[0]) : Collections.emptyList();
    }
}
