/*
 * Runs player-initiated party actions: each manager call passes through refusable, so a refusal
 * arrives as IllegalArgumentException before any message is sent. Messages and queue cleanup
 * follow only after the manager call returns. initialize must be called first, because every
 * action reaches the manager through manager(), which refuses while the static field is unset.
 * Queue cleanup looks up the queued profile by the party leader's UUID and stops its matchmaking,
 * so some actions do that lookup before the leader can change.
 */
package com.norsavo.phoenixduels.facades;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.managers.PartyManager;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.UUID;

import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

/**
 * Party actions as players take them, with the messages to everyone concerned. A refused action
 * throws IllegalArgumentException with the message for the player. A party that changes while it
 * waits in a queue leaves the queue.
 */
public class PartiesFacade {
	/**
	 * Static and shared by every caller; it stays null until initialize runs.
	 */
	private static PartyManager PARTY_MANAGER;

	public static void initialize(@NonNull PartyManager partyManager) {
		PARTY_MANAGER = partyManager;
	}

	/**
	 * Throws IllegalArgumentException "Facade not initialized" when initialize has not run.
	 */
	private static PartyManager manager() {
		Validate.isTrue(PARTY_MANAGER != null, "Facade not initialized");
		return PARTY_MANAGER;
	}

	public static PartyImpl createParty(Player leader) throws IllegalArgumentException {
		// The creation message is sent only when the manager did not refuse.
		PartyImpl party = refusable(() -> manager().createParty(leader));
		Translations.send(leader, Translations.t("party.created"));
		return party;
	}

	/**
	 * Invites the player and offers them a clickable accept.
	 */
	public static void invitePlayer(PartyImpl party, Player target) throws IllegalArgumentException {
		// The returned party is ignored; the wrapper is used only to turn refusals into
		// IllegalArgumentException.
		refusable(() -> {
			manager().invite(party, target);
			return party;
		});
		Player leader = Bukkit.getPlayer(party.getLeaderUniqueId());
		String leaderName = leader == null ? "?" : leader.getName();
		party.sendMessage(Translations.t("party.invited", "%player%", target.getName()));

		// The accept command names the leader by name, or "?" when the leader is offline.
		String command = "/" + Duels.getConfiguration().getCommands().getPartyAlternative() + " accept " + leaderName;
		Translations.send(target, Translations.t("party.invitation-received", "%leader%", leaderName,
				"%seconds%", Duels.getConfiguration().getInvitationExpirationTime()));
		TextComponent accept = new TextComponent(Translations.t("party.invitation-accept", "%command%", command)[0]);
		accept.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
		target.spigot().sendMessage(accept);
	}

	public static void acceptInvitation(PartyImpl party, Player player) throws IllegalArgumentException {
		refusable(() -> {
			manager().join(party, player);
			return party;
		});
		// A new member changes the party, so any queue entry held under the leader is stopped.
		leaveQueue(party);
		party.sendMessage(Translations.t("party.joined", "%player%", player.getName()));
	}

	public static void declineInvitation(PartyImpl party, Player player) throws IllegalArgumentException {
		refusable(() -> {
			manager().decline(party, player.getUniqueId());
			return party;
		});
		Translations.send(player, Translations.t("party.you-declined"));
		party.sendMessage(Translations.t("party.declined", "%player%", player.getName()));
	}

	public static void promotePlayer(PartyImpl party, UUID member) throws IllegalArgumentException {
		// The queue entry is read before the promotion because it is keyed by the current leader's
		// UUID; after the promotion, a lookup under the new leader would miss it.
		MatchProfile queued = Duels.getMatchsManager().getInQueue().get(party.getLeaderUniqueId());
		refusable(() -> {
			manager().promote(party, member);
			return party;
		});
		// This is reached only if the promotion was not refused.
		if (queued != null) MatchFacade.stopMatchmaking(queued);
		party.sendMessage(Translations.t("party.promoted", "%player%", nameOf(party, member)));
	}

	public static void kickPlayer(PartyImpl party, UUID member) throws IllegalArgumentException {
		// The name is read before the kick, while the member can still be found in the party;
		// otherwise nameOf would fall back to the UUID text.
		String name = nameOf(party, member);
		refusable(() -> {
			manager().kick(party, member);
			return party;
		});
		leaveQueue(party);
		party.sendMessage(Translations.t("party.kicked", "%player%", name));
		Player kicked = Bukkit.getPlayer(member);
		if (kicked != null) Translations.send(kicked, Translations.t("party.you-were-kicked"));
	}

	public static void leaveParty(Player player) throws IllegalArgumentException {
		// A player outside any party is refused here, before the queue or the manager is touched.
		PartyImpl party = manager().getPartyOrNull(player.getUniqueId());
		Validate.isTrue(party != null, Translations.t("party.errors.not-in-party")[0]);
		// The queue is left before the leave, so the lookup still uses the current leader's UUID.
		leaveQueue(party);
		refusable(() -> manager().leave(player.getUniqueId()));
		Translations.send(player, Translations.t("party.you-left"));
		// No party message is sent once the leave has disbanded the party.
		if (!party.isDisbanded()) party.sendMessage(Translations.t("party.left", "%player%", player.getName()));
	}

	/**
	 * Ends the party; callers let only its leader do it.
	 */
	public static void disbandParty(PartyImpl party) {
		// The queue stop and the message happen first, while the party still exists for both.
		leaveQueue(party);
		party.sendMessage(Translations.t("party.disbanded"));
		manager().disband(party);
	}

	/**
	 * Sends the message to the party in the configured party chat format.
	 */
	public static void chat(PartyImpl party, Player player, String message) {
		// %player% is filled through Translations.r, and then %message% by a plain replace. A chat
		// text that contains "%player%" is therefore not substituted.
		party.sendMessage(Translations.r(Duels.getConfiguration().getPartyChatFormat(), "%player%", player.getName())
				.replace("%message%", message));
	}

	/**
	 * Parties are queued under their leader's UUID.
	 */
	private static void leaveQueue(PartyImpl party) {
		MatchProfile queued = Duels.getMatchsManager().getInQueue().get(party.getLeaderUniqueId());
		if (queued != null) MatchFacade.stopMatchmaking(queued);
	}

	private static String nameOf(PartyImpl party, UUID member) {
		Participant participant = party.getParticipant(member);
		// A member the party cannot find is shown by their UUID string.
		return participant == null ? member.toString() : participant.getName();
	}

	/**
	 * Runs a party manager action, turning its "not allowed now" refusals into the same
	 * IllegalArgumentException as its "bad target" ones.
	 */
	private static PartyImpl refusable(java.util.function.Supplier<PartyImpl> action) {
		// Refusals that are already IllegalArgumentException pass through unchanged.
		try {
			return action.get();
		} catch (IllegalStateException e) {
			// The message and cause are kept, so callers can show a single exception type for
			// every refusal.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
