package com.norsavo.phoenixduels.facades;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.GameTeam;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.matchmaking.QueueOptions;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.api.profiles.MatchProfile;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.facades.validators.AlreadyInMatchValidation;
import com.norsavo.phoenixduels.facades.validators.AlreadyInQueueValidation;
import com.norsavo.phoenixduels.facades.validators.CooldownValidation;
import com.norsavo.phoenixduels.facades.validators.DisabledWorldsValidation;
import com.norsavo.phoenixduels.facades.validators.ItemsBettingValidation;
import com.norsavo.phoenixduels.facades.validators.MoneyBettingValidation;
import com.norsavo.phoenixduels.facades.validators.PlayersStateValidation;
import com.norsavo.phoenixduels.facades.validators.RankedRequirementValidation;
import com.norsavo.phoenixduels.facades.validators.SelectedModeValidation;
import com.norsavo.phoenixduels.facades.validators.ValidationContext;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.objects.ListMap;
import com.norsavo.phoenixduels.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixduels.lib.common.utils.utility.MoneyFormatterUtil;
import com.norsavo.phoenixduels.limbo.ArenaOperations;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.MatchSettings;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.ProfileQueueData;
import com.norsavo.phoenixduels.managers.matchs.matchmaker.QueueMatchmaker;
import com.norsavo.phoenixduels.managers.matchs.profiles.ChallengeMatchProfile;
import com.norsavo.phoenixduels.managers.matchs.profiles.RankedMatchProfile;
import com.norsavo.phoenixduels.managers.matchs.profiles.UnrankedMatchProfile;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.sdk.api.exceptions.NotImplementedException;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHook;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHookProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

/**
 * Static entry point over the mode, map and match managers. Nearly every public method first
 * checks that initialize has stored the match and mode managers, and throws "Facade not
 * initialized" otherwise.
 */
public class MatchFacade {
	private static ModesManager MODES_MANAGER;
	private static MapsManager MAPS_MANAGER;
	private static MatchsManager MATCHS_MANAGER;

	/**
	 * Must run before any other facade method. The guards elsewhere only test the match and mode
	 * managers, so the maps manager is assumed to be set along with them.
	 */
	public static void initialize(@NonNull ModesManager modesManager, @NonNull MapsManager arenasManager,
								  @NonNull MatchsManager matchsManager) {
		MODES_MANAGER = modesManager;
		MAPS_MANAGER = arenasManager;
		MATCHS_MANAGER = matchsManager;
	}

	private static SettingsConfiguration getConfiguration() {
		return Duels.getConfiguration();
	}

	/*
	 |--------------------------------------------------------------------------
	 | Matches
	 |--------------------------------------------------------------------------
	 */
	
	/**
	 * Starts a match with the given profile.
	 * Also removes the profile from the queue (if present).
	 * 
	 * @param profile  contains all the players and settings the match is going to
	 *                 be played with
	 * @param arena    the arena the match is going to be played on
	 * @return true if the match was started successfully, false otherwise
	 * @throws IllegalArgumentException if the facade is not initialized or the profile is not ready
	 */
	public static boolean startMatch(ChallengeMatchProfile profile, PhysicalArena arena) throws IllegalArgumentException, IllegalStateException {
		Validate.isTrue(MATCHS_MANAGER != null && MODES_MANAGER != null, "Facade not initialized");
		// Queue validation is skipped because a queued profile is accepted here and dequeued
		// further down. Items-betting validation still runs.
		validateIfReady(profile, false, true);

		Mode selectedMode = profile.getSelectedMode();
		// The mode and enabled checks come before arena.validate(), so a disallowed mode is
		// reported with this message rather than an arena error.
		Validate.isTrue(arena.getAllowedModeIds().contains(profile.getSelectedModeId()), "This mode is not allowed on this arena.");
		Validate.isTrue(arena.isEnabled(), "Arena not enabled.");
		arena.validate();
		
		// Vault is needed only when there is a positive wager. A wager of zero or less skips all
		// money handling.
		if(profile.getMoneyWager() > 0) {
			Validate.isTrue(Duels.isHookEnabled(VaultHookProvider.class), "Vault not enabled");

			// Check every accepted participant before charging anyone
			for(Participant participant : profile.getParticipants().values()) {
				if(participant.isAccepted()) {
					Player bukkit = Bukkit.getPlayer(participant.getUniqueId());
					// The failure message is the first line of the translation, with the player's
					// name and the formatted wager filled in.
					Validate.isTrue(Duels.getHook(VaultHook.class).hasMoney(bukkit, profile.getMoneyWager()), Translations.t("no-money-for-bet",
							"%player%", participant.getName(), "%money%", MoneyFormatterUtil.formatMoney(profile.getMoneyWager()))[0]);
				}
			}

			// Charging runs only after every accepted participant passed the balance check. Each
			// accepted participant pays the full wager, so a wager of 100 with two accepted
			// players removes 200 in total.
			for(Participant participant : profile.getParticipants().values()) {
				if(participant.isAccepted()) {
					Player bukkit = Bukkit.getPlayer(participant.getUniqueId());
					Duels.getHook(VaultHook.class).remMoney(bukkit, profile.getMoneyWager());
				}
			}
		}

		// The profile leaves the queue so the matchmaker cannot also place it in a second match.
		if(profile.isMarkedAsQueued()) {
			MATCHS_MANAGER.removeProfileFromQueue(profile, true);
		}
		
		// Item bets are passed only when items betting is enabled; otherwise the match gets an
		// empty ListMap.
		ArenaMatch match = MATCHS_MANAGER.createMatch(arena, selectedMode, new MatchSettings(profile.getPlayerMode(), profile.getType(), profile.isExternalSpectatorEnabled(), profile.getRoundsToWin(), 
				profile.getMoneyWager(), profile.isItemsBettingEnabled() ? ArenaOperations.getBettingsAsMap(profile) : new ListMap<>()), ArenaOperations.preparePlayersList(profile));
		
		if(match == null) {
			// No match was made, so the wagers charged above go back.
			if(profile.getMoneyWager() > 0) {
				for(Participant participant : profile.getParticipants().values()) {
					if(participant.isAccepted()) {
						Duels.getHook(VaultHook.class).addMoney(Bukkit.getPlayer(participant.getUniqueId()), profile.getMoneyWager());
					}
				}
			}
			return false;
		}
		
		MAPS_MANAGER.getMapPool(arena.getMap()).markBusy(arena);
		
		profile.getOnlineMembers().forEach(HumanEntity::closeInventory);
		profile.sendMessage(Translations.t("preparing-arena"));
		
		// The profile is marked disbanded once its players are handed over to the match.
		profile.setDisbanded(true);
		match.start();
		// Spectators join only after start, so the match and its arena already exist when they are
		// placed.
		joinDeclaredPartySpectators(profile, match);
		return true;
	}

	/**
	 * Only free-for-all profiles whose first team is a party get declared spectators. Offline
	 * UUIDs are skipped. A spectator without an arena spectator location stays where they are. A
	 * failed join is logged and the loop moves on to the next spectator.
	 */
	private static void joinDeclaredPartySpectators(ChallengeMatchProfile profile, ArenaMatch match) {
		if(!profile.isFreeForAllEnabled()) {
			return;
		}

		ChallengeMatchProfile.ChallengeProfileTeam team = profile.getTeam(GameTeam.FIRST);
		if(!team.isPartyGroup()) {
			return;
		}

		PartyImpl party = team.getGroup().asParty().getParty();
		for(UUID uuid : party.getFfaSpectators()) {
			Player spectator = Bukkit.getPlayer(uuid);
			if(spectator == null) {
				continue;
			}

			Location spectatorLocation = match.getArena().getSpectatorLocation();
			if(spectatorLocation == null) {
				spectatorLocation = spectator.getLocation();
			}

			try {
				MATCHS_MANAGER.joinSpectator(match, spectator, spectatorLocation, true);
			} catch(IllegalStateException ex) {
				Duels.getLogger().warn("Could not join declared FFA spectator " + spectator.getName() + " to match: " + ex.getMessage());
			}
		}
	}

	/**
	 * Starts an UNRANKED or RANKED match from ready-made teams, with no wager and no item bets.
	 * Rounds to win come from the mode. Unlike the profile overload, this one checks the mode's
	 * own enabled flag.
	 */
	public static ArenaMatch startMatch(ProfileType profileType, PhysicalArena arena, Mode mode, PlayerMode playerMode, List<List<Player>> players) throws IllegalArgumentException, IllegalStateException {
		Validate.isTrue(MATCHS_MANAGER != null && MODES_MANAGER != null, "Facade not initialized");
		Validate.isTrue(arena.getAllowedModeIds().contains(mode.getIdentifier()), "This mode is not allowed on this arena.");
		Validate.isTrue(arena.isEnabled(), "Arena not enabled.");
		Validate.isTrue(mode.isEnabled(), "Arena Mode not enabled.");
		Validate.isTrue(profileType != ProfileType.CHALLENGE, "Profile type can only be UNRANKED or RANKED");

		arena.validate();

		// The lookup table's monitor is held for the whole check. One player already in a match
		// rejects the entire start, before anyone's inventory is closed.
		synchronized(ArenaMatch.PLAYER_LOOKUP_TABLE) {
			for(List<Player> team : players) {
				for(Player player : team) {
					Validate.isTrue(!ArenaMatch.PLAYER_LOOKUP_TABLE.containsKey(player.getUniqueId()), Translations.t("match.errors.already-in-match")[0]);
				}
			}
		}

		// Inventories are closed and messages sent only after every player passed the check.
		for(List<Player> team : players) {
			for(Player player : team) {
				player.closeInventory();
				Translations.send(player, Translations.t("preparing-arena"));
			}
		}

		ArenaMatch match = MATCHS_MANAGER.createMatch(arena, mode, MatchSettings.from(playerMode, profileType, true, mode.getRoundsToWin(),
				0, new ListMap<>()), players);
		Validate.isTrue(match != null, Translations.t("match.errors.no-arena-available")[0]);

		match.start();
		return match;
	}

	/*
	 |--------------------------------------------------------------------------
	 | Matchmaking
	 |--------------------------------------------------------------------------
	 */

	/**
	 * Generates a new matchmaking profile.
	 *
	 * @param player      the player making the matchmaking profile
	 * @param type        the match profile type
	 * @param playerMode  the player mode
	 * @param mode        the mode
	 */
	public static MatchProfile generateMatchmakingProfile(Player player, ProfileType type, PlayerMode playerMode, Mode mode) {
		// A player in a party is routed to the party overload, so the whole party becomes the
		// profile.
		Validate.isTrue(MATCHS_MANAGER != null && MODES_MANAGER != null, "Facade not initialized");
		Validate.isTrue(type != ProfileType.CHALLENGE, "Method doesnt support Challenge profiles");

		PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
		if(party == null) {
			switch (type) {
				case UNRANKED -> {
					return new UnrankedMatchProfile(MATCHS_MANAGER, player, playerMode, mode.getIdentifier());
				}
				case RANKED -> {
					return new RankedMatchProfile(MATCHS_MANAGER, player, playerMode, mode.getIdentifier());
				}
				// Any profile type other than these two throws NotImplementedException.
				default -> throw new NotImplementedException();
			}
		}else {
			return generateMatchmakingProfile(party, type, playerMode, mode);
		}
	}

	/**
	 * Generates a new matchmaking profile.
	 *
	 * @param party       the party making the matchmaking profile
	 * @param type        the match profile type
	 * @param playerMode  the player mode
	 * @param mode        the mode
	 */
	public static MatchProfile generateMatchmakingProfile(PartyImpl party, ProfileType type, PlayerMode playerMode, Mode mode) {
		Validate.isTrue(MATCHS_MANAGER != null && MODES_MANAGER != null, "Facade not initialized");
		Validate.isTrue(type != ProfileType.CHALLENGE, "Method doesnt support Challenge profiles");

		switch (type) {
			case UNRANKED -> {
				return new UnrankedMatchProfile(MATCHS_MANAGER, party, playerMode, mode.getIdentifier());
			}
			case RANKED -> {
				return new RankedMatchProfile(MATCHS_MANAGER, party, playerMode, mode.getIdentifier());
			}
			default -> throw new NotImplementedException();
		}
	}

	/**
	 * Adds the given profile to the queue.
	 *
	 * @param profile the profile to add to the queue
	 */
	public static boolean startMatchmaking(MatchProfile profile) {
		// An existing queue entry for the same leader is removed first, so queuing again replaces
		// it instead of failing the already-in-queue check. If validation then fails, the earlier
		// entry stays removed.
		Validate.isTrue(MATCHS_MANAGER != null && MODES_MANAGER != null, "Facade not initialized");

		try {
			MatchProfile queuedProfile = MATCHS_MANAGER.getInQueue().get(profile.getLeaderUniqueId());

			if (queuedProfile != null) {
				MATCHS_MANAGER.removeProfileFromQueue(queuedProfile, false);
			}

			// Items-betting validation is skipped here. Queue validation runs.
			validateIfReady(profile, true, false);
			return MATCHS_MANAGER.addProfileToQueue(profile);
		} catch (Exception ex) {
			// Every failure is reported to the profile and the method returns false.
			// IllegalArgumentException is the expected validation outcome, so only other
			// exceptions are logged.
			profile.sendMessage(ex.getMessage());

			if(!(ex instanceof IllegalArgumentException)) {
				Duels.getLogger().error("Error while starting matchmaking", ex);
			}
		}

		return false;
	}

	/**
	 * Removes the given profile from the queue.
	 *
	 * @param profile the profile to remove from the queue
	 * @return whether the profile was removed from the queue
	 */
	public static boolean stopMatchmaking(MatchProfile profile) {
		Validate.isTrue(MATCHS_MANAGER != null && MODES_MANAGER != null, "Facade not initialized");

		return MATCHS_MANAGER.removeProfileFromQueue(profile, false);
	}

	/*
	 |--------------------------------------------------------------------------
	 | Utility
	 |--------------------------------------------------------------------------
	 */

	/**
	 * Finds an available arena.
	 *
	 * @param specifiedMap the optional map to pick the arena from
	 * @param mode        the mode
	 * @return the arena found / null if not found
	 */
	public static PhysicalArena findAvailableArena(Optional<Map> specifiedMap, @NonNull Mode mode, PlayerMode playerType) {
		// The playerType argument is not used in this method. A map given by the caller is taken
		// as is, with no mode check.
		Map map;
		Validate.isTrue(MATCHS_MANAGER != null && MODES_MANAGER != null, "Facade not initialized");

		if(specifiedMap.isPresent()) {
			map = specifiedMap.get();
		} else {
			// A map counts as a candidate even with no free instance if the auto generator is
			// eligible for it. The random pick can therefore land on an empty pool.
			List<Map> availableMaps = MAPS_MANAGER.getMaps().stream().filter(arena -> arena.getAllowedModeIds().contains(mode.getIdentifier())
							&& (MAPS_MANAGER.getMapPool(arena).countAvailableInstances() > 0 || Duels.getAutoArenaGenerator().isEligible(arena)))
					.collect(Collectors.toList());

			if(availableMaps.isEmpty()) {
				return null;
			}

			// Picks random map if no map was specified.
			map = MathUtil.random(availableMaps);
		}

		List<PhysicalArena> availableInstances = new ArrayList<>(MAPS_MANAGER.getMapPool(map).getAvailableInstances());
		
		if(availableInstances.isEmpty()) {
			// Generation starts asynchronously and this call still returns null. A later call can
			// pick up the new instance.
			Duels.getAutoArenaGenerator().generateAsyncIfNeeded(map);
			return null;
		}

		return MathUtil.random(availableInstances);
	}
	
	/**
	 * Count available arenas for a specified mode.
	 * 
	 * @param mode the mode
	 * @return the number of available arenas
	 */
	public static int countAvailableArenas(Mode mode) {
		Validate.isTrue(MATCHS_MANAGER != null && MODES_MANAGER != null, "Facade not initialized");
		
		// Sums the free instances of every enabled map that allows the mode.
		return MAPS_MANAGER.getMaps().stream().filter(arena -> arena.isEnabled() && arena.getAllowedModeIds().contains(mode.getIdentifier())).mapToInt(arena -> MAPS_MANAGER.getMapPool(arena).countAvailableInstances()).sum();
	}

	/**
	 * Count the maps linked to a specified mode, whether or not they have a free arena.
	 *
	 * @param mode the mode
	 * @return the number of maps that allow the mode
	 */
	public static int countArenasForMode(Mode mode) {
		Validate.isTrue(MATCHS_MANAGER != null && MODES_MANAGER != null, "Facade not initialized");

		return (int) MAPS_MANAGER.getMaps().stream().filter(map -> map.getAllowedModeIds().contains(mode.getIdentifier())).count();
	}

	/**
	 * Checks if a Mode is available for a player.
	 *
	 * @param mode 		 the mode
	 * @param playerMode the playermode
	 * @param viewer	 the player
	 */
	public static boolean isModeAvailableTo(Mode mode, PlayerMode playerMode, Player viewer) {
		// The mode must allow the player mode, and the viewer needs the permission only when the
		// mode requires one.
		return mode.getAllowedPlayerType().contains(playerMode) && (!mode.isPermissionRequired() || viewer.hasPermission(mode.getPermission()));
	}
	
	/**
	 * Count available arenas for a specified map.
	 * 
	 * @param map 	  the map
	 * @return the number of available arenas
	 */
	public static int countAvailableArenas(Map map) {
		Validate.isTrue(MATCHS_MANAGER != null && MODES_MANAGER != null, "Facade not initialized");

		// A null map means the total across all enabled maps.
		if(map == null) {
			return MAPS_MANAGER.getMaps().stream().filter(Map::isEnabled).mapToInt(arena -> MAPS_MANAGER.getMapPool(arena).countAvailableInstances()).sum();
		}

		return MAPS_MANAGER.getMapPool(map).countAvailableInstances();
	}
	
	/**
	 * Count players in matches for a specific mode and profile.
	 * 
	 * @param mode        the mode
	 * @param type        the player mode
	 * @param profileType the profile type
	 * @return the number of players in matches
	 */
	public static int countAvailablePlayers(Mode mode, PlayerMode type, ProfileType profileType) {
		Validate.isTrue(MATCHS_MANAGER != null && MODES_MANAGER != null, "Facade not initialized");
		
		// This counts connected team players in running matches, not free players. The mode
		// identifier is compared case-insensitively, and the player mode and profile type must
		// match exactly.
		return MATCHS_MANAGER.getMatchs().values().stream().filter(match -> match.getMode().getIdentifier().equalsIgnoreCase(mode.getIdentifier())
				&& match.getSettings().getPlayerMode() == type && match.getSettings().getProfileType() == profileType).map(ArenaMatch::getTeamsConnectedPlayers).mapToInt(Set::size).sum();
	}

	/**
	 * Count players queued for a specific mode and profile.
	 *
	 * @param mode        the mode
	 * @param playerType  the player mode
	 * @param profileType the profile type
	 * @return the number of queued players
	 */
	public static int countQueuedPlayers(Mode mode, PlayerMode playerType, ProfileType profileType) {
		Validate.isTrue(MATCHS_MANAGER != null && MODES_MANAGER != null, "Facade not initialized");

		// The queue key is built with null in its third slot, so only a queue registered under
		// that same key is found. A missing queue counts as zero.
		QueueOptions queueOptions = new QueueOptions(profileType, playerType, null, mode.getIdentifier());
		QueueMatchmaker<? extends ProfileQueueData> matchmaker = MATCHS_MANAGER.getQueues().get(queueOptions);
		return matchmaker == null ? 0 : matchmaker.countQueuedPlayers();
	}

	/**
	 * Throws an exception if the given profile is not ready to be used.
	 *
	 * @param profile the profile to check if it is valid
	 */
	public static void validateIfReady(MatchProfile profile, boolean skipItemsBettingValidation, boolean skipQueueValidation) throws IllegalArgumentException {
		// Validators run in a fixed order, and the first failure throws, so the message the user
		// sees comes from the earliest failing check. The skip flag is also handed to the
		// validators through the context.
		ValidationContext<MatchProfile> context = ValidationContext.builder(profile)
				.with("skipItemsBetting", skipItemsBettingValidation).create();

		context.validate(AlreadyInMatchValidation.class).validate(DisabledWorldsValidation.class)
				.validate(SelectedModeValidation.class).validate(PlayersStateValidation.class)
				.validate(MoneyBettingValidation.class).validate(RankedRequirementValidation.class)
				.validate(CooldownValidation.class);

		if(!skipItemsBettingValidation) {
			context.validate(ItemsBettingValidation.class);
		}

		if(!skipQueueValidation) {
			context.validate(AlreadyInQueueValidation.class);
		}
	}

	/*
	 |--------------------------------------------------------------------------
	 | Update
	 |--------------------------------------------------------------------------
	 */
	
	/**
	 * Notifies the members of the given profile, except the leader, that the settings changed.
	 * 
	 * @param profile the profile to notify of the changes
	 * @return whether the notification was successful
	 */
	public static boolean notifyChanges(ChallengeMatchProfile profile) {
		// Only the match manager is checked here.
		Validate.isTrue(MATCHS_MANAGER != null, "Facade not initialized");
		
		try {
			for (Participant participant : profile.getMembers().values()) {
				// The leader, null entries and offline members get no notice.
				if (participant != null && !profile.isLeader(participant)) {
					Player player = Bukkit.getPlayer(participant.getUniqueId());
					
					if (player != null) {
						Translations.send(player, Translations.t("match.info.settings-changed"));
					}
				}
			}
			
			return true;
		} catch (IllegalArgumentException e) {
			// The message is sent with the "§c" prefix, and the method returns false.
			profile.sendMessage("§c" + e.getMessage());
			return false;
		}
	}
}
