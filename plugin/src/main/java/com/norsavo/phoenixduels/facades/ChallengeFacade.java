/*
 * Sends and answers duel challenges through the invitation factory. challengePlayer(mode, rounds,
 * challenger, target) builds a profile for a lone challenger and passes it to the profile
 * overload. That overload validates the profile, registers an invitation carrying four callbacks,
 * and only then messages both sides. The accept callback is the only caller of start, so a match
 * begins only when the factory fires it. The accept and decline methods only forward to the
 * factory, keyed by the party object or the player's UUID, which is the same key chosen when
 * inviting. Refusals are caught and shown to players instead of reaching the caller.
 */
package com.norsavo.phoenixduels.facades;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.GameTeam;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.groups.Group;
import com.norsavo.phoenixduels.internal.groups.PartyGroup;
import com.norsavo.phoenixduels.internal.groups.SingletonGroup;
import com.norsavo.phoenixduels.lib.common.utils.utility.MoneyFormatterUtil;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.SoundRegistry;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

/**
 * Challenges between players or parties: sending one (as an invitation that expires), and
 * answering it. An accepted challenge takes the accepting side as its second team and starts on a
 * free arena of the chosen (or a random) map, after an item bet when the challenge has one.
 */
public class ChallengeFacade {

	/**
	 * Challenges the target with the mode and rounds, as a one-against-one duel.
	 */
	public static void challengePlayer(Mode mode, int roundsToWin, Player challenger, Player target) {
		// The challenger's side is wrapped as a singleton group, and the profile is fixed to one
		// mode and round count with free-for-all off before the shared path runs.
		ChallengeMatchProfile profile = new ChallengeMatchProfile(new SingletonGroup(challenger, true), null);
		profile.setSelectedModeId(mode.getIdentifier());
		profile.setRoundsToWin(roundsToWin);
		profile.setFreeForAllEnabled(false);
		challengePlayer(profile, target);
	}

	/**
	 * Sends the challenge to the target: to the target's party when a party challenges its leader,
	 * else to the target alone. A refusal is told to the challenger.
	 */
	public static void challengePlayer(ChallengeMatchProfile profile, Player target) {
		// The challenger may be offline, so this can be null; the sender name and the refusal
		// report below both allow for that.
		Player challenger = Bukkit.getPlayer(profile.getLeaderUniqueId());
		try {
			Validate.isTrue(!profile.isMember(target.getUniqueId()), Translations.t("match.errors.invite-yourself")[0]);
			// Readiness checks run before any invitation exists, so a failure here leaves nothing
			// registered.
			MatchFacade.validateIfReady(profile, true, true);

			PartyImpl targetParty = Duels.getPartyManager().getPartyOrNull(target.getUniqueId());
			// A party challenge needs both a party group as the first team and a target who leads
			// a party. A party challenging a plain member, or a lone player challenging a party
			// leader, invites the target alone.
			boolean partyChallenge = profile.getTeam(GameTeam.FIRST).isPartyGroup() && targetParty != null && targetParty.isLeader(target);
			// This key must match the one passed to invite below: the party object for party
			// challenges, else the target's UUID.
			Object invited = partyChallenge ? targetParty : target.getUniqueId();
			// Refused only when this same leader already has an invitation out to the key;
			// invitations from other leaders do not block this one.
			Validate.isTrue(InvitationFacade.getFactory().getInvitationOrNull(invited, other -> other.getLeaderUniqueId().equals(profile.getLeaderUniqueId())) == null,
					Translations.t("match.errors.already-invited", "%player%", target.getName())[0]);

			// The name is taken once, with "?" for an offline challenger, and the cancel and
			// expiry messages reuse it later.
			String name = challenger == null ? "?" : challenger.getName();
			// The accepting group is built when the callback runs, so a party is wrapped with its
			// members at acceptance time.
			Runnable onAccept = () -> start(profile, partyChallenge ? new PartyGroup(targetParty, true) : new SingletonGroup(target, true));
			Runnable onDecline = () -> profile.sendMessage(Translations.t("match.invitation.declined", "%player%", target.getName()));
			Runnable onCancel = () -> Translations.send(target, Translations.t("match.invitation.cancelled", "%player%", name));
			Runnable onExpire = () -> {
				profile.sendMessage(Translations.t("match.invitation.expired", "%player%", target.getName()));
				// By expiry the target may have logged off, so they are told only while online.
				if (target.isOnline()) Translations.send(target, Translations.t("match.invitation.expired-received", "%player%", name));
			};
			if (partyChallenge)
				InvitationFacade.getFactory().invite(profile, targetParty, onAccept, onDecline, onCancel, onExpire);
			else
				InvitationFacade.getFactory().invite(profile, target.getUniqueId(), onAccept, onDecline, onCancel, onExpire);

			// Confirmation and the invitation text go out only after invite has returned.
			profile.sendMessage(Translations.t("match.invitation.sent", "%player%", target.getName()));
			sendInvitation(profile, target, name);
			if (partyChallenge) {
				// Other online members get a short notice; the leader alone gets the full
				// invitation with clickable answers.
				for (Player member : targetParty.getOnlineMembers())
					if (!member.equals(target)) Translations.send(member, Translations.t("match.invitation.party-received", "%player%", name));
			}
		} catch (IllegalArgumentException e) {
			// With the challenger offline, a refusal is dropped without any message.
			if (challenger != null) {
				Translations.send(challenger, "§c" + e.getMessage());
				SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, challenger);
			}
		}
	}

	public static void acceptChallenge(ChallengeMatchProfile inviter, PartyImpl party) {
		InvitationFacade.getFactory().acceptInvitation(inviter, party);
	}

	public static void acceptChallenge(ChallengeMatchProfile inviter, Player player) {
		InvitationFacade.getFactory().acceptInvitation(inviter, player.getUniqueId());
	}

	public static void declineChallenge(ChallengeMatchProfile inviter, PartyImpl party) {
		InvitationFacade.getFactory().declineInvitation(inviter, party);
		// The decline confirmation goes to the party's leader, looked up by UUID.
		Translations.send(Bukkit.getPlayer(party.getLeaderUniqueId()), Translations.t("match.invitation.you-declined"));
	}

	public static void declineChallenge(ChallengeMatchProfile inviter, Player player) {
		InvitationFacade.getFactory().declineInvitation(inviter, player.getUniqueId());
		Translations.send(player, Translations.t("match.invitation.you-declined"));
	}

	/**
	 * The invitation text with the settings, and the clickable answers, to the target.
	 */
	private static void sendInvitation(ChallengeMatchProfile profile, Player target, String challengerName) {
		Mode mode = profile.getSelectedMode();
		// The clickable answers run the configured alternative duel command, for example "/<alt>
		// accept <name>".
		String label = "/" + Duels.getConfiguration().getCommands().getDuelAlternative();
		Translations.send(target, Translations.t("match.invitation.received", "%player%", challengerName,
				"%mode%", mode == null ? "?" : mode.getDisplayName(),
				"%rounds%", profile.getRoundsToWin(),
				"%seconds%", Duels.getConfiguration().getInvitationExpirationTime()));
		// The bets line appears when the money wager is above zero or item betting is on; a zero
		// wager with item bets shows the formatted zero amount.
		if (profile.getMoneyWager() > 0 || profile.isItemsBettingEnabled())
			Translations.send(target, Translations.t("match.invitation.bets", "%money%", MoneyFormatterUtil.formatMoney(profile.getMoneyWager()),
					"%items%", Translations.t(profile.isItemsBettingEnabled() ? "labels.yes-word" : "labels.no-word")[0]));

		TextComponent accept = new TextComponent(Translations.t("match.invitation.accept")[0]);
		// Both answers name the challenger by the name captured at sending, which is "?" if they
		// were offline then.
		accept.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, label + " accept " + challengerName));
		TextComponent decline = new TextComponent(Translations.t("match.invitation.decline")[0]);
		decline.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, label + " decline " + challengerName));
		target.spigot().sendMessage(accept, new TextComponent(" "), decline);
	}

	/**
	 * The accepting side joins as the second team; the match starts on a free arena, after the item
	 * bet when there is one. Failures are told to both sides.
	 */
	private static void start(ChallengeMatchProfile profile, Group accepting) {
		try {
			// The second team is set before anything else, so the messages below reach the
			// accepting side as well.
			profile.setTeam(GameTeam.SECOND, accepting);
			profile.sendMessage(Translations.t("match.invitation.accepted"));

			Mode mode = profile.getSelectedMode();
			// The mode is checked again because it may have been removed while the invitation was
			// pending.
			Validate.isTrue(mode != null, Translations.t("errors.mode-does-not-exist")[0]);
			// With no map id, or an id whose map no longer exists, an empty Optional goes to the
			// arena search.
			Map map = profile.getSelectedMapId() == null ? null : Duels.getMapsManager().getMapOrNull(profile.getSelectedMapId());
			// Readiness is checked again only for item-bet challenges, before an arena is looked
			// up.
			if (profile.isItemsBettingEnabled())
				MatchFacade.validateIfReady(profile, false, true);
			PhysicalArena arena = MatchFacade.findAvailableArena(Optional.ofNullable(map), mode, profile.getPlayerMode());
			Validate.isTrue(arena != null, Translations.t("match.errors.no-arena-available")[0]);

			// With an item bet, starting the match is left to the bet on the found arena.
			// Otherwise a false result from startMatch is reported as no arena available.
			if (profile.isItemsBettingEnabled())
				BetsFacade.startBet(profile, arena);
			else if (!MatchFacade.startMatch(profile, arena))
				profile.sendMessage("§c" + Translations.t("match.errors.no-arena-available")[0]);
		} catch (IllegalArgumentException | IllegalStateException e) {
			profile.sendMessage("§c" + e.getMessage());
			// The denial sound goes to every online member of the profile.
			SoundRegistry.produceSound(SoundRegistry.SoundType.ACTION_DENIED, 0, profile.getOnlineMembers());
		} catch (RuntimeException e) {
			profile.sendMessage("§c" + Translations.t("error-processing", "%message%", String.valueOf(e.getMessage()))[0]);
			Duels.getLogger().error("Could not start the challenge of " + profile.getLeaderUniqueId(), e);
		}
	}
}
