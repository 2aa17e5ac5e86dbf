/*
 * Runs the duel command for in-game players and supplies its tab completion. Completion offers
 * visible player names first, then mode identifiers, then round counts. The command either answers
 * a pending challenge with accept or decline, or sends a new challenge to the named player.
 * Sending passes through a chain of guards before it reaches ChallengeFacade. The challenge is
 * sent directly with a mode, automatically with the sole registered mode, or through a selection
 * menu. Accept and decline share one lookup that tries a party invitation first and then a direct
 * player-to-player invitation.
 */
package com.norsavo.phoenixduels.commands;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.facades.ChallengeFacade;
import com.norsavo.phoenixduels.facades.InvitationFacade;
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

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DuelCommand extends PhoenixCommand {

    public DuelCommand() {
        // The command label comes from the configured duel alternative, so the registered name can
        // be changed without editing this class.
        super(PhoenixDuels.getLegacyInstance(), PhoenixDuels.getLegacyInstance().getConfiguration().getCommands().getDuelAlternative());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) {
            List<String> options = filter(getVisiblePlayers(sender).stream().map(Player::getName), args[0]);
            return options;
        } else if (args[0].equalsIgnoreCase("accept") || args[0].equalsIgnoreCase("decline")) {
            List<String> options = filter(getVisiblePlayers(sender).stream().map(Player::getName), args[1]);
            return options;
        } else if (args.length == 2) {
            // A second argument after a player name is matched against registered mode
            // identifiers, the same values getModeOrNull accepts in onCommand.
            List<String> options = filter(Duels.getModesManager().getModesIdentifier(), args[1]);
            if (args[1].isEmpty()) {

            }
            return options;
        } else if (args.length == 3) {
            // Round suggestions are always the fixed strings "1" through "5". They are not
            // filtered by the typed prefix and do not reflect the configured maximum.
            List<String> options = IntStream.rangeClosed(1, 5).mapToObj(Integer::toString).collect(Collectors.toList());
            if (args[2].isEmpty()) {

            }
            return options;
        }
        return Lists.newArrayList();
    }

    private String normalizeLabel(String label) {
        return ChatColor.stripColor(Translations.t(label)[0]).toLowerCase();
    }

    @Override
    public void onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("only-ingame-players"));
            return;
        }

        Player player = (Player) sender;

        // Every path, including accept and decline, is refused when challenge profiles are not an
        // allowed type.
        if (!Duels.getConfiguration().getAllowedTypes().contains(ProfileType.CHALLENGE)) {
            Translations.send(player, Translations.t("match-mode-disabled"));
            return;
        }

        if (args.length == 0) {
            Translations.send(sender,
                    "",
                    Translations.t("commands.usage")[0],
                    Translations.t("commands.duel", "%command%", label)[0]
            );
            return;
        }

        // The sender's data must already be cached before either answering or sending a challenge,
        // so this check comes before the subcommand split.
        if (Duels.getPlayersManager().getPlayerIfCached(player, true) == null) {
            Translations.send(player, Translations.t("data-not-available"));
            return;
        }

        if (args[0].equalsIgnoreCase("accept")) {
            if (args.length == 1) {
                Translations.send(sender,
                        "",
                        Translations.t("commands.usage")[0],
                        Translations.t("commands.invitation-accept", "%command%", label)[0]
                );
                return;
            }

            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                Translations.send(sender,
                        Translations.t("player-offline", "%name%", args[1])
                );
                return;
            }

            // Only the party leader may answer for the party. A plain member is treated as having
            // no party and falls through to the direct lookup.
            PartyImpl leaderParty = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
            if (leaderParty != null && !leaderParty.getLeaderUniqueId().equals(player.getUniqueId()))
                leaderParty = null;

            InvitationFacade.Invitation invitation = null;
            boolean partyInvitation = true;
            if (leaderParty != null) {
                // Selects the party invitation whose challenging side is led by the named target.
                invitation = InvitationFacade.getFactory().getInvitationOrNull(leaderParty, challenge -> challenge.getLeaderUniqueId().equals(target.getUniqueId()));
            }

            if (invitation == null) {
                // The fallback looks up a direct invitation keyed by inviter (the target) and
                // invitee (the sender). It clears partyInvitation so the player overload is used
                // below.
                invitation = InvitationFacade.getFactory().getInvitationOrNull(target.getUniqueId(), player.getUniqueId());
                partyInvitation = false;
            }

            if (invitation == null) {
                Translations.send(sender, Translations.t("party.errors.no-invitation"));
                return;
            }

            if (partyInvitation) {
                // partyInvitation is still true only when the leader-party lookup found an
                // invitation, so the sender leads a party at this point.
                PartyImpl targetParty = Duels.getPartyManager().getOrCreateParty(player.getUniqueId());
                ChallengeFacade.acceptChallenge(invitation.getInviter(), targetParty);
            } else {
                ChallengeFacade.acceptChallenge(invitation.getInviter(), player);
            }
            return;
        } else if (args[0].equalsIgnoreCase("decline")) {
            if (args.length == 1) {
                Translations.send(sender,
                        "",
                        Translations.t("commands.usage")[0],
                        Translations.t("commands.invitation-decline", "%command%", label)[0]
                );
                return;
            }

            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                Translations.send(sender,
                        Translations.t("player-offline", "%name%", args[1])
                );
                return;
            }

            PartyImpl leaderParty = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
            if (leaderParty != null && !leaderParty.getLeaderUniqueId().equals(player.getUniqueId()))
                leaderParty = null;

            InvitationFacade.Invitation invitation = null;
            boolean partyInvitation = true;
            if (leaderParty != null) {
                invitation = InvitationFacade.getFactory().getInvitationOrNull(leaderParty, challenge -> challenge.getLeaderUniqueId().equals(target.getUniqueId()));
            }

            if (invitation == null) {
                invitation = InvitationFacade.getFactory().getInvitationOrNull(target.getUniqueId(), player.getUniqueId());
                partyInvitation = false;
            }

            if (invitation == null) {
                Translations.send(sender, Translations.t("party.errors.no-invitation"));
                return;
            }

            if (partyInvitation) {
                PartyImpl targetParty = Duels.getPartyManager().getOrCreateParty(player.getUniqueId());
                ChallengeFacade.declineChallenge(invitation.getInviter(), targetParty);
            } else {
                ChallengeFacade.declineChallenge(invitation.getInviter(), player);
            }
            return;
        }

        Player target = Bukkit.getPlayer(args[0]);
        // A non-null targetData means the target has an entry in the arena match table. It is
        // consulted only when the in-match toggle is on.
        MatchAbstractPlayer targetData = ArenaMatch.PLAYER_LOOKUP_TABLE
                .get(target != null ? target.getUniqueId() : null);

        boolean invitationsInMatch = Duels.getFeatureToggles().isDisableInvitationsInMatch();
        // A target the sender cannot see gets the same offline reply as an absent player.
        if (target == null || !player.canSee(target)) {
            Translations.send(sender,
                    Translations.t("player-offline", "%name%", args[0])
            );
            return;
        } else if (player.getUniqueId().equals(target.getUniqueId())) {
            Translations.send(player, Translations.t("match.errors.invite-yourself"));
            return;
        } else if (invitationsInMatch && targetData != null && targetData.isTeamPlayer()) {
            Translations.send(player,
                    Translations.t("match.errors.player-in-match", "%name%", target.getName()));
            SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, player);
            return;
        }

        // The sender's world is checked before the target's, so if both worlds are disabled only
        // the sender's message is shown.
        if (Duels.getConfiguration().isWorldDisabled(player.getWorld())) {
            Translations.send(player, Translations.t("match.errors.disabled-world"));
            return;
        } else if (Duels.getConfiguration().isWorldDisabled(target.getWorld())) {
            Translations.send(player, Translations.t("match.errors.disabled-world.other", "%player%", target.getName()));
            return;
        }

        PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, true);
        if (data == null) {
            Translations.send(player, Translations.t("data-not-available"));
            return;
        }

        // The target's data must also be cached, because its request preference is read next.
        PlayerData targetPlayerData = Duels.getPlayersManager().getPlayerIfCached(target, true);
        if (targetPlayerData == null) {
            Translations.send(player, Translations.t("data-not-available"));
            return;
        }
        if (targetPlayerData.isRejectingDuelsRequest()) {
            Translations.send(player, Translations.t("requests-off"));
            return;
        }

        // An unrecognised mode identifier becomes null, so it takes the same path as giving no
        // mode.
        Mode mode = args.length > 1 ? Duels.getModesManager().getModeOrNull(args[1]) : null;
        int rounds = 1;
        // Rounds come from the explicit third argument, otherwise from the mode's rounds-to-win,
        // otherwise 1. For example, "/duel Steve classic abc" sends not-a-number, parses to -1 and
        // is then clamped to 1.
        if (args.length > 2) {
            rounds = this.readArgumentAsInteger(sender, args[2]);
        } else if (mode != null) {
            rounds = mode.getRoundsToWin();
        }

        // Zero and negative counts, including the -1 parse failure, become a single round rather
        // than being rejected.
        if (rounds <= 0) {
            rounds = 1;
        }

        int maxRounds = Duels.getConfiguration().getMatchMaximumAllowedRounds();
        // With a configured maximum of 5, an argument of "7" is refused here with a denied sound
        // and no challenge is sent.
        if (rounds > maxRounds) {
            Translations.send(player, Translations.t("match.errors.max-rounds", "%rounds%", maxRounds));
            SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, player);
            return;
        }

        if (mode == null) {
            // When exactly one mode is registered, no menu is needed. A challenge profile is built
            // for the sender alone with that mode, the chosen rounds and free-for-all off.
            if (Duels.getModesManager().getRegisteredModes().size() == 1) {
                mode = (Mode) Duels.getModesManager().getRegisteredModes().get(0);
                ChallengeMatchProfile profile = new ChallengeMatchProfile(new SingletonGroup(player, true), null);
                profile.setSelectedModeId(mode.getIdentifier());
                profile.setRoundsToWin(rounds);
                profile.setFreeForAllEnabled(false);
                ChallengeFacade.challengePlayer(profile, target);
                player.closeInventory();
            } else {
                // Opens the "duel_player" menu preset to the computed rounds. Its callback sends
                // the challenge once the sender has finished choosing the profile.
                DuelPlayerLayoutMenu menu = new DuelPlayerLayoutMenu((DuelPlayerLayoutMenu.DuelPlayerConfiguration) MenuRegistry
                        .getInstance()
                        .getConfiguration("duel_player"),
                        player,
                        target,
                        profile -> {
                            ChallengeFacade.challengePlayer(profile, target);
                            player.closeInventory();
                        });
                menu.setRoundsToWin(rounds);
                menu.open(player);
            }
        } else {
            // The mode permission is checked only on this explicit-mode path, after the rounds
            // limit has passed.
            if (mode.isPermissionRequired() && !player.hasPermission(mode.getPermission())) {
                Translations.send(player, Translations.t("errors.mode-no-permission"));
                return;
            }
            ChallengeFacade.challengePlayer(mode, rounds, player, target);
            player.closeInventory();
        }
    }

    /**
     * Any parse failure, including overflow such as "99999999999", messages the sender and returns
     * -1. The caller then clamps that value to one round.
     */
    private Integer readArgumentAsInteger(CommandSender sender, String argument) {
        try {
            return Integer.parseInt(argument);
        } catch (Exception e) {
            sender.sendMessage(Translations.t("not-a-number"));
            return -1;
        }
    }

}
