/*
 * Handles the player duel command, from tab completion through to sending or answering a
 * challenge. With "accept" or "decline" first, onCommand answers a pending invitation, looking
 * first for one sent to the party the sender leads and then for one sent to the sender alone.
 * Otherwise the first argument is a target, and checks run in a fixed order: the target must be
 * visible, not the sender, not in a match when that toggle is on, and outside disabled worlds;
 * both players' data are then read. Rounds and mode are resolved last, and the challenge is sent
 * directly, through the only registered mode, or through a layout menu.
 */
package com.norsavo.phoenixduels.commands;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.facades.ChallengeFacade;
import com.norsavo.phoenixduels.facades.InvitationFacade;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.PlayerTargets;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.groups.SingletonGroup;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PhoenixCommand;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.managers.players.PlayerData;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.registry.menus.generic.duel.DuelPlayerLayoutMenu;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DuelCommand extends PhoenixCommand {

    /**
     * Caps the round numbers offered in tab completion, whatever the configured match maximum is.
     */
    private static final int MAX_SUGGESTED_ROUNDS = 20;

    public DuelCommand() {
        super(PhoenixDuels.getLegacyInstance(),
                PhoenixDuels.getLegacyInstance().getConfiguration().getCommands().getDuelAlternative());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String lbl, String[] args) {
        if (args.length == 1) {
            return filter(otherVisiblePlayers(sender), args[0]);
        }
        // Accept and decline take only the inviter's name as their second argument, so every later
        // position suggests nothing.
        if (args[0].equalsIgnoreCase("accept") || args[0].equalsIgnoreCase("decline")) {
            if (args.length == 2 && sender instanceof Player) {
                return filter(pendingInviters((Player)sender).stream(), args[1]);
            }
            return Lists.newArrayList();
        }

        // The console is offered every mode identifier, while a player sees only the modes that
        // MatchFacade reports as available to them for a solo challenge.
        if (args.length == 2) {
            if (!(sender instanceof Player))
                return filter(Duels.getModesManager().getModesIdentifier(), args[1]);

            Player sendingPlayer = (Player) sender;
            return filter(Duels.getModesManager().getModes()
                    .stream()
                    .filter(mode -> MatchFacade.isModeAvailableTo(mode, PlayerMode.SOLO_CHALLENGE, sendingPlayer))
                    .map(Mode::getIdentifier), args[1]);
        }

        if (args.length == 3) {
            int maximumRounds = Duels.getConfiguration().getMatchMaximumAllowedRounds();
            // With a configured maximum of 50 this suggests 1 to 20, with 5 it suggests 1 to 5,
            // and with 0 or less it is clamped so that "1" is still offered.
            int upperBound = Math.max(1, Math.min(MAX_SUGGESTED_ROUNDS, maximumRounds));
            return filter(IntStream.rangeClosed(1, upperBound)
                    .mapToObj(Integer::toString), args[2]);
        }
        return Lists.newArrayList();
    }

    /**
     * A player never sees their own name suggested; the console gets every name that
     * getVisiblePlayers returns.
     */
    private Stream<String> otherVisiblePlayers(CommandSender sender) {
        return getVisiblePlayers(sender).stream()
                .filter(online -> !(sender instanceof Player)
                        || !online.getUniqueId().equals(((Player)sender).getUniqueId()))
                .map(Player::getName);
    }

    /**
     * Collects the leaders of invitations sent to the player and, if the player leads a party,
     * those sent to the party; the LinkedHashSet drops duplicates and keeps their order. Only
     * inviters who are online, visible to the player and not the player themselves are named.
     */
    private List<String> pendingInviters(Player player) {
        Set<UUID> leaders = new LinkedHashSet<>(InvitationFacade.getFactory().getInviterLeaders(player.getUniqueId()));
        PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
        if (party != null && party.getLeaderUniqueId().equals(player.getUniqueId())) {
            leaders.addAll(InvitationFacade.getFactory().getInviterLeaders(party));
        }

        List<String> names = new ArrayList<>();
        for (UUID uniqueId : leaders) {
            Player inviter = Bukkit.getPlayer(uniqueId);
            if (inviter != null && !uniqueId.equals(player.getUniqueId())) {
                if (!player.canSee(inviter)) continue;
                names.add(inviter.getName());
            }
        }
        return names;
    }

    /**
     * Takes the first line of the translation, strips its color codes and lower-cases it using the
     * default locale.
     */
    private String normalizedLabel(String label) {
        return ChatColor.stripColor(Translations.t(label)[0]).toLowerCase();
    }

    @Override
    public void onCommand(CommandSender sender, Command cmd, String lbl, String[] args) {
        if (!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("only-ingame-players"));
            return;
        }

        Player player = (Player) sender;

        // The whole command is refused, accept and decline included, while the challenge profile
        // type is not allowed.
        if (!Duels.getConfiguration().getAllowedTypes().contains(ProfileType.CHALLENGE)) {
            Translations.send(player, Translations.t("match-mode-disabled"));
            return;
        }

        if (args.length == 0) {
            Translations.send(sender,
                    "",
                    Translations.t("commands.usage")[0],
                    Translations.t("commands.duel", "%command%", lbl)[0]);
            return;
        }

        // The sender's data must already be cached before any branch runs.
        if (Duels.getPlayersManager().getPlayerIfCached(player, true) == null) {
            Translations.send(player, Translations.t("data-not-available"));
            return;
        }

        if (args[0].equalsIgnoreCase("accept")) {
            if (args.length == 1) {
                Translations.send(sender,
                        "",
                        Translations.t("commands.usage")[0],
                        Translations.t("commands.invitation-accept", "%command%", lbl)[0]);
                return;
            }
            Player inviter = PlayerTargets.findOnline(args[1]);
            if (inviter == null) {
                Translations.send(sender, Translations.t("player-offline", "%name%", args[1]));
                return;
            }

            // Only a party the sender leads counts; a plain member falls through to the solo
            // invitation lookup.
            PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
            if (party != null && !party.getLeaderUniqueId().equals(player.getUniqueId())) {
                party = null;
            }
            InvitationFacade.Invitation invitation = null;
            boolean isParty = true;

            // The second if is separate from the first, so the solo lookup runs whenever the party
            // lookup found nothing or was skipped, and that case clears isParty.
            if (party != null) {
                invitation = InvitationFacade.getFactory().getInvitationOrNull(party, c -> c.getLeaderUniqueId().equals(inviter.getUniqueId()));
            } if (invitation == null) {
                invitation = InvitationFacade.getFactory().getInvitationOrNull(inviter.getUniqueId(), player.getUniqueId());
                isParty = false;
            }

            if (invitation == null) {
                Translations.send(sender, Translations.t("party.errors.no-invitation"));
                return;
            }

            // isParty can only still be true when a leader's party matched, so the challenge is
            // answered on behalf of the party held by the party manager.
            if (isParty) {
                party = Duels.getPartyManager().getOrCreateParty(player.getUniqueId());
                ChallengeFacade.acceptChallenge(invitation.getInviter(), party);
            } else {
                ChallengeFacade.acceptChallenge(invitation.getInviter(), player);
            }
            return;
        }

        // Decline repeats the accept lookup in the same order, party first and then solo, but
        // calls declineChallenge.
        if (args[0].equalsIgnoreCase("decline")) {
            if (args.length == 1) {
                Translations.send(sender,
                        "",
                        Translations.t("commands.usage")[0],
                        Translations.t("commands.invitation-decline", "%command%", lbl)[0]);
                return;
            }
            Player inviter = PlayerTargets.findOnline(args[1]);
            if (inviter == null) {
                Translations.send(sender, Translations.t("player-offline", "%name%", args[1]));
                return;
            }

            PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
            if (party != null && !party.getLeaderUniqueId().equals(player.getUniqueId())) {
                party = null;
            }
            InvitationFacade.Invitation invitation = null;
            boolean isParty = true;

            if (party != null) {
                invitation = InvitationFacade.getFactory().getInvitationOrNull(party, c -> c.getLeaderUniqueId().equals(inviter.getUniqueId()));
            } if (invitation == null) {
                invitation = InvitationFacade.getFactory().getInvitationOrNull(inviter.getUniqueId(), player.getUniqueId());
                isParty = false;
            }

            if (invitation == null) {
                Translations.send(sender, Translations.t("party.errors.no-invitation"));
                return;
            }

            if (isParty) {
                party = Duels.getPartyManager().getOrCreateParty(player.getUniqueId());
                ChallengeFacade.declineChallenge(invitation.getInviter(), party);
            } else {
                ChallengeFacade.declineChallenge(invitation.getInviter(), player);
            }
            return;
        }

        Player target = PlayerTargets.findOnline(args[0]);
        // The match lookup is guarded against a null target because it runs before the null check
        // below.
        MatchAbstractPlayer matchPlayerTarget = target != null ? ArenaMatch.PLAYER_LOOKUP_TABLE.get(target.getUniqueId()) : null;
        boolean disableInviteForPlayersInMatch = Duels.getFeatureToggles().isDisableInvitationsInMatch();

        // A target the sender cannot see gets the same offline message as a player who is not
        // online.
        if (target == null || !player.canSee(target)) {
            Translations.send(sender, Translations.t("player-offline", "%name%", args[0]));
            return;
        }

        if (player.getUniqueId().equals(target.getUniqueId())) {
            Translations.send(player, Translations.t("match.errors.invite-yourself"));
            return;
        }

        // This check applies only while the feature toggle is on, and only to targets whose match
        // entry reports a team player.
        if (disableInviteForPlayersInMatch && matchPlayerTarget != null && matchPlayerTarget.isTeamPlayer()) {
            Translations.send(player, Translations.t("match.errors.player-in-match", "%name%", target.getName()));
            SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, player);
            return;
        }

        // Both worlds are checked only when challenges from disabled worlds are not allowed, and
        // the sender's world is checked before the target's.
        if (!Duels.getConfiguration().isAllowChallengesFromDisabledWorlds() &&
                Duels.getConfiguration().isWorldDisabled(player.getWorld())) {
            Translations.send(player, Translations.t("match.errors.disabled-world"));
            return;
        }

        if (!Duels.getConfiguration().isAllowChallengesFromDisabledWorlds() &&
                Duels.getConfiguration().isWorldDisabled(target.getWorld())) {
            Translations.send(player, Translations.t("match.errors.disabled-world-other", "%player%", target.getName()));
            return;
        }

        PlayerData playerData = Duels.getPlayersManager().getPlayerIfCached(player, true);
        if (playerData == null) {
            Translations.send(player, Translations.t("data-not-available"));
            return;
        }

        // When the target's data is absent, the target is treated as accepting requests.
        PlayerData playerDataTarget = Duels.getPlayersManager().getPlayerIfCached(target, true);
        // The target's data may still be loading right after it joined.
        if (playerDataTarget != null && playerDataTarget.isRejectingDuelsRequest()) {
            Translations.send(player, Translations.t("requests-off"));
            return;
        }

        // An unknown mode identifier becomes null, and that leads to the single-mode or menu path
        // below rather than to an error.
        Mode mode = args.length > 1 ? Duels.getModesManager().getModeOrNull(args[1]) : null;
        int roundsToWin = 1;

        // Rounds come from the third argument if present, otherwise from the mode's own setting,
        // otherwise 1. For example, "Steve sumo 3" gives 3, while "Steve sumo" uses the sumo
        // mode's roundsToWin; a non-numeric third argument has already been reported and stops the
        // command.
        if (args.length > 2) {
            Integer rounds = readArgumentAsInteger(sender, args[2]);
            if (rounds == null) return;
            roundsToWin = rounds;
        } else if (mode != null) {
            roundsToWin = mode.getRoundsToWin();
        }

        // A value of zero or less, such as "-2", is raised to 1 before the maximum is checked.
        if (roundsToWin <= 0) {
            roundsToWin = 1;
        }

        // With a maximum of 5, a request for 7 rounds is refused with the max-rounds message and
        // the denied sound.
        int maximumRounds = Duels.getConfiguration().getMatchMaximumAllowedRounds();
        if (roundsToWin > maximumRounds) {
            Translations.send(player, Translations.t("match.errors.max-rounds", "%rounds%", maximumRounds));
            SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, player);
            return;
        }

        // When no mode is named and exactly one is registered, a profile is built directly with
        // that mode, the resolved rounds and free-for-all off. Otherwise the duel_player menu
        // opens with the rounds preset, and its callback sends the challenge and closes the
        // inventory.
        if (mode == null) {
            if (Duels.getModesManager().getRegisteredModes().size() == 1) {
                mode = Duels.getModesManager().getRegisteredModes().get(0);

                ChallengeMatchProfile profile = new ChallengeMatchProfile(new SingletonGroup(player, true), null);
                profile.setSelectedModeId(mode.getIdentifier());
                profile.setRoundsToWin(roundsToWin);
                profile.setFreeForAllEnabled(false);

                ChallengeFacade.challengePlayer(profile, target);
                player.closeInventory();
            } else {
                DuelPlayerLayoutMenu menu = new DuelPlayerLayoutMenu((DuelPlayerLayoutMenu.DuelPlayerConfiguration) MenuRegistry.getInstance().getConfiguration("duel_player"), player, target, (builder) -> {
                    ChallengeFacade.challengePlayer(builder, target);
                    player.closeInventory();
                });
                menu.setRoundsToWin(roundsToWin);
                menu.open(player);
            }
        } else {
            // The permission check here covers the mode named in the arguments.
            if (mode.isPermissionRequired() && !player.hasPermission(mode.getPermission())) {
                Translations.send(player, Translations.t("errors.mode-no-permission"));
                return;
            }

            ChallengeFacade.challengePlayer(mode, roundsToWin, player, target);
            player.closeInventory();
        }
    }

    /**
     * Any parse failure sends the not-a-number message and returns null, which tells the caller to
     * stop; unlike AdminCommandArguments.parseInt, the input is not trimmed.
     */
    private Integer readArgumentAsInteger(CommandSender sender, String arg) {
        try {
            return Integer.parseInt(arg);
        } catch (Exception ignore) {
            sender.sendMessage(Translations.t("not-a-number"));
            return null;
        }
    }
}
