/*
 * Reads the first argument as a sub-command and looks up the sender's party once before the
 * switch. Each branch checks party and leadership through requireParty and requireLeader, then
 * calls PartiesFacade. The checks throw IllegalArgumentException with a translated message, and
 * run catches it and shows it in red. A sub-command that needs a name but has none, or an unknown
 * word, ends in the usage text.
 */
package com.norsavo.phoenixduels.commands;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.facades.PartiesFacade;
import com.norsavo.phoenixduels.internal.PlayerTargets;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.party.PartyImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Parties: without an argument the party menu; create, invite, accept and decline an invitation,
 * leave, kick, promote, disband, chat, and info (the party menu of one's party).
 */
public class PartyCommand extends PlayerOnlyCommand {

    private static final List<String> SUB_COMMANDS = Arrays.asList("create", "invite", "accept", "decline", "leave",
            "kick", "promote", "disband", "chat", "info");

    public PartyCommand() {
        super(plugin().getConfiguration().getCommands().getPartyAlternative(), "phoenixduels.commands.party");
    }

    @Override
    protected void run(Player player, String label, String[] args) {
        if (args.length == 0) {
            openMenu(player, "party");
            return;
        }
        // Lower-cased so that "Invite" and "INVITE" reach the same case.
        String sub = args[0].toLowerCase();
        // Null when the player is in no party; create and invite can work without one, leave and
        // accept or decline do not use it.
        PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
        try {
            switch (sub) {
                case "create":
                    // The menu opens only if creation did not throw, so a failed create shows only
                    // the error.
                    PartiesFacade.createParty(player);
                    openMenu(player, "party_info");
                    return;
                case "info":
                    requireParty(party);
                    openMenu(player, "party_info");
                    return;
                case "leave":
                    PartiesFacade.leaveParty(player);
                    return;
                case "disband":
                    // requireParty comes before requireLeader, which calls a method on the party
                    // and would fail on null.
                    requireParty(party);
                    requireLeader(party, player);
                    PartiesFacade.disbandParty(party);
                    return;
                case "chat":
                    requireParty(party);
                    // A bare "chat" breaks out of the switch to the usage text; the message is all
                    // arguments after the first, joined by spaces.
                    if (args.length < 2) break;
                    PartiesFacade.chat(party, player, String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
                    return;
                case "invite":
                case "accept":
                case "decline":
                case "kick":
                case "promote":
                    // All five need a player name; without it the switch breaks to the usage text.
                    if (args.length < 2) break;
                    onTarget(player, party, sub, args[1]);
                    return;
                default:
                    break;
            }
            // Reached only through a break: a missing name, an empty chat, or an unknown
            // sub-command.
            usage(player, "commands.party", label);
        } catch (IllegalArgumentException e) {
            // Each refusal in this class is an IllegalArgumentException carrying a translated
            // line, shown here with the red colour code in front.
            Translations.send(player, "§c" + e.getMessage());
        }
    }

    private void onTarget(Player player, PartyImpl party, String sub, String name) {
        // For accept and decline the name is the inviting party's leader: their party is looked
        // up, and the player must be invited to it.
        if (sub.equals("accept") || sub.equals("decline")) {
            Player leader = PlayerTargets.findOnline(name);
            PartyImpl inviting = leader == null ? null : Duels.getPartyManager().getPartyOrNull(leader.getUniqueId());
            if (inviting == null || !inviting.isInvited(player.getUniqueId()))
                throw new IllegalArgumentException(Translations.t("party.errors.no-invitation")[0]);
            if (sub.equals("accept")) PartiesFacade.acceptInvitation(inviting, player);
            else PartiesFacade.declineInvitation(inviting, player);
            return;
        }

        if (sub.equals("invite")) {
            Player target = PlayerTargets.findOnline(name);
            // A player the sender cannot see gets the same offline message as an absent one.
            if (target == null || !player.canSee(target))
                throw new IllegalArgumentException(Translations.t("player-offline", "%name%", name)[0]);
            // Inviting without a party first creates one, and requireLeader then checks that the
            // player leads it.
            if (party == null) party = PartiesFacade.createParty(player);
            requireLeader(party, player);
            PartiesFacade.invitePlayer(party, target);
            return;
        }

        requireParty(party);
        requireLeader(party, player);
        // Finds a participant by name, ignoring case, and takes the first match; for example
        // "steve" finds Steve.
        UUID member = party.getParticipants().values().stream().filter(p -> p.getName().equalsIgnoreCase(name))
                .map(p -> p.getUniqueId()).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(Translations.t("party.errors.not-a-member")[0]));
        if (sub.equals("kick")) PartiesFacade.kickPlayer(party, member);
        else PartiesFacade.promotePlayer(party, member);
    }

    private static void requireParty(PartyImpl party) {
        if (party == null) throw new IllegalArgumentException(Translations.t("party.errors.not-in-party")[0]);
    }

    private static void requireLeader(PartyImpl party, Player player) {
        if (!party.isLeader(player)) throw new IllegalArgumentException(Translations.t("party.errors.only-party-owner")[0]);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // The first argument completes from the sub-command list; only the second argument gets
        // names, and only for a player sender.
        if (args.length == 1) return filter(SUB_COMMANDS.stream(), args[0]);
        if (args.length != 2 || !(sender instanceof Player)) return Collections.emptyList();

        Player player = (Player) sender;
        PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
        switch (args[0].toLowerCase()) {
            case "invite":
                // Offers visible players not already in the sender's party, or all visible players
                // when the sender has none.
                return filter(getVisiblePlayers(sender).stream().filter(p -> party == null || !party.isParticipant(p.getUniqueId()))
                        .map(Player::getName), args[1]);
            case "accept":
            case "decline":
                // Offers the leaders of parties that invited the player, dropping leaders who are
                // offline.
                return filter(Duels.getPartyManager().getInvitations(player.getUniqueId()).stream()
                        .map(p -> Bukkit.getPlayer(p.getLeaderUniqueId())).filter(p -> p != null).map(Player::getName), args[1]);
            case "kick":
            case "promote":
                if (party == null) return Collections.emptyList();
                // Offers the party's participants except the sender themself.
                return filter(party.getParticipants().values().stream().map(p -> p.getName())
                        .filter(n -> !n.equals(player.getName())), args[1]);
            default:
                return new ArrayList<>();
        }
    }
}
