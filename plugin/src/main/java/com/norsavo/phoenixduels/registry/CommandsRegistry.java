package com.norsavo.phoenixduels.registry;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.commands.DuelCommand;
import com.norsavo.phoenixduels.commands.DuelMatchesCommand;
import com.norsavo.phoenixduels.commands.DuelRequestToggleCommand;
import com.norsavo.phoenixduels.commands.DuelSettingsCommand;
import com.norsavo.phoenixduels.commands.ImportModeCommand;
import com.norsavo.phoenixduels.commands.LostItemsCommand;
import com.norsavo.phoenixduels.commands.PartyCommand;
import com.norsavo.phoenixduels.commands.PartyRequestToggleCommand;
import com.norsavo.phoenixduels.commands.PingRangeCommand;
import com.norsavo.phoenixduels.commands.QueueCommand;
import com.norsavo.phoenixduels.commands.SpectateCommand;
import com.norsavo.phoenixduels.commands.StatsCommand;
import com.norsavo.phoenixduels.configurations.settings.CommandsConfiguration;
import com.norsavo.phoenixduels.dashboard.DashboardCommand;
import com.norsavo.phoenixduels.internal.PremiumModule;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PhoenixCommand;
import com.norsavo.phoenixduels.sdk.platforms.server.commands.ServerCommand;
import com.norsavo.phoenixduels.sdk.platforms.server.commands.ServerCommandManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandsRegistry {

	/**
	 * Matching is on the simple class name, so renaming a listed class silently drops its lock.
	 * Anonymous commands such as the teasers and the leave no-op never match.
	 */
	private static final Set<String> SAFE_MODE_LOCKED = new HashSet<>(Arrays.asList(
			"DuelCommand", "DuelMatchesCommand",
			"QueueCommand", "SpectateCommand", "PingRangeCommand",
			"KillEffectsCommand", "TrimsCommand", "KitEditorCommand"));

	/**
	 * This holds the wrappers from the last registerAll. Reload reads their names to find the
	 * labels it must sweep.
	 */
	private final List<ServerCommand> registered = new ArrayList<>();

    public void register() {
		registerAll(configured());
		// Admin sub-commands are added only here, not in reload.
		AdminSubCommandRegistry.register("dashboard", new DashboardCommand());
		AdminSubCommandRegistry.register("importMode", new ImportModeCommand());
		PremiumModule premium = Duels.getPremiumModule();
		if (premium != null) {
			premium.registerAdminSubCommands();
		} else {
			// Without premium these names stay taken, but they only show a teaser.
			AdminSubCommandRegistry.register("addons",
					(sender, label, args) -> PremiumTeasers.send(sender, "addons"));
			AdminSubCommandRegistry.register("goldenhead",
					(sender, label, args) -> PremiumTeasers.send(sender, "golden-head"));
		}
	}

	/**
	 * Re-registers the configurable commands under their configured names.
	 *
	 * <p>Old registrations are removed from the command manager <em>and</em> the
	 * server's known commands, otherwise a stale alias would keep pointing at a
	 * removed command.
	 */
	public void reload() {
		Map<PhoenixCommand, Boolean> configured = configured();

		// Collect both the previously registered and the newly configured labels.
		Set<String> labels = new HashSet<>();
		// Old labels catch commands that were renamed, and new labels clear whatever else holds a
		// name about to be reused. Renaming a command from a to b sweeps both a and b.
		for (ServerCommand command : registered) {
			labels.add(command.getName().toLowerCase(Locale.ROOT));
		}
		for (PhoenixCommand command : configured.keySet()) {
			labels.add(command.getName().toLowerCase(Locale.ROOT));
		}

		// Sweep every command the manager holds under one of these labels.
		ServerCommandManager manager = PhoenixDuels.getLegacyInstance().getCommandManager();
		// Loop over a copy, since unregistering changes what the manager holds. Any command with a
		// matching name is removed, not only the ones this registry made.
		for (ServerCommand command : new ArrayList<>(manager.getRegisteredCommands())) {
			if (labels.contains(command.getName().toLowerCase(Locale.ROOT))) {
				unregisterCommand(manager, command);
			}
		}

		// registerAll appends, so clearing first keeps only the new wrappers.
		registered.clear();
		registerAll(configured);
	}

	private Map<PhoenixCommand, Boolean> configured() {
		CommandsConfiguration commands = Duels.getConfiguration().getCommands();

		// Insertion order is registration order, and each call builds fresh command instances.
		Map<PhoenixCommand, Boolean> configured = new LinkedHashMap<>();
		configured.put(new DuelCommand(), commands.isDuelEnabled());
		configured.put(new DuelMatchesCommand(), commands.isDuelMatchesEnabled());
		configured.put(new QueueCommand(), commands.isQueueEnabled());
		configured.put(new LostItemsCommand(), commands.isLostItemsEnabled());
		configured.put(new DuelRequestToggleCommand(), commands.isToggleDuelRequestEnabled());
		configured.put(new PartyRequestToggleCommand(), commands.isTogglePartyRequestEnabled());
		configured.put(new DuelSettingsCommand(), commands.isDuelSettingsEnabled());
		configured.put(new StatsCommand(), commands.isStatsEnabled());
		configured.put(new SpectateCommand(), commands.isSpectateEnabled());
		configured.put(new PartyCommand(), commands.isPartyEnabled());

		PremiumModule premium = Duels.getPremiumModule();
		if (premium != null) {
			// Whatever premium puts into the map here registers ahead of ping range.
			premium.registerCommands(configured, commands);
			configured.put(new PingRangeCommand(), commands.isPingRangeEnabled());
		} else {
			// Premium not installed: the configured names show a teaser instead.
			configured.put(premiumTeaserCommand(commands.getKillEffectsAlternative(), "kill-effects"),
					commands.isKillEffectsEnabled());
			configured.put(premiumTeaserCommand(commands.getTrimsAlternative(), "armor-trims"),
					commands.isTrimsEnabled());
			configured.put(premiumTeaserCommand(commands.getKitEditorAlternative(), "kit-editor"),
					commands.isKitEditorEnabled());
			configured.put(premiumTeaserCommand(commands.getMatchHistoryAlternative(), "match-history"),
					commands.isMatchHistoryEnabled());
		}

		// A deliberate no-op under the leave alias, always enabled.
		configured.put(new PhoenixCommand(PhoenixDuels.getLegacyInstance().getOriginal(),
				commands.getLeaveAlternative()) {
			@Override
			public void onCommand(CommandSender sender, Command command, String label, String[] args) {
			}
		}, true);

		return configured;
	}

	/** A premium command running in core: name owned, action is an upsell. */
	private static PhoenixCommand premiumTeaserCommand(String name, String featureKey) {
		// featureKey is captured, so each teaser answers with its own feature.
		return new PhoenixCommand(PhoenixDuels.getLegacyInstance().getOriginal(), name) {
			@Override
			public void onCommand(CommandSender sender, Command command, String label, String[] args) {
				PremiumTeasers.send(sender, featureKey);
			}
		};
	}

	private void registerAll(Map<PhoenixCommand, Boolean> commands) {
		for (Map.Entry<PhoenixCommand, Boolean> entry : commands.entrySet()) {
			registered.add(registerCommand(entry.getKey(), entry.getValue()));
		}
	}

	/**
	 * Registers a native command directly, for callers that already hold a
	 * {@link ServerCommand} and have no legacy {@link PhoenixCommand} to adapt.
	 */
	public static void registerCommand(ServerCommand command, boolean enabled) {
		PhoenixDuels.getLegacyInstance().getCommandManager().registerCommand(command, enabled);
	}

	/**
	 * Registers a {@link PhoenixCommand} as a native command and returns the new
	 * {@link ServerCommand}, so the caller can later {@linkplain #unregisterCommand
	 * remove it}.
	 */
	public static ServerCommand registerCommand(PhoenixCommand legacyCommand, boolean enabled) {
		// The safe-mode check runs on every call, not at registration, so switching safe mode
		// needs no re-registration.
		ServerCommand command = new ServerCommand(legacyCommand.getName()) {

			@Override
			public boolean execute(ServerCommandManager manager, CommandSender sender, String label, String[] args) {
				if (isLockedInSafeMode(legacyCommand)) {
					PhoenixDuels.getInstance().getSafeModeGuard().tellLocked(sender, "safe-mode.locked");
					return true;
				}
				// The legacy command itself is passed as the Bukkit Command argument.
				legacyCommand.onCommand(sender, legacyCommand, label, args);
				return true;
			}

			@Override
			public List<String> tabComplete(ServerCommandManager manager, CommandSender sender, String label,
					String[] args) {
				// Locked commands offer no completions either.
				if (isLockedInSafeMode(legacyCommand)) return new ArrayList<>();
				return legacyCommand.onTabComplete(sender, legacyCommand, label, args);
			}

		};
		PhoenixDuels.getLegacyInstance().getCommandManager().registerCommand(command, enabled);
		return command;
	}

	private static boolean isLockedInSafeMode(PhoenixCommand command) {
		PhoenixDuels plugin = PhoenixDuels.getInstance();
		// Before the plugin instance exists, nothing is locked.
		return plugin != null && plugin.isSafeMode()
				&& SAFE_MODE_LOCKED.contains(command.getClass().getSimpleName());
	}

	/**
	 * The undo for {@link #registerCommand}.
	 *
	 * <p>Unregisters the command from the manager, then removes only those known
	 * command entries that still point at its registered Bukkit command, so another
	 * command that picked the label up in the meantime is left untouched.
	 */
	public static void unregisterCommand(ServerCommandManager manager, ServerCommand command) {
		Command registered = command.getRegisteredCommand();
		// A command that was never registered has nothing to undo.
		if (registered == null) return;

		manager.unregisterCommand(command);

		Map<String, Command> known = manager.getBukkitKnownCommands();
		if (known != null) {
			// The identity match removes every label, aliases included, that maps to this exact
			// object, and leaves other commands that look equal untouched.
			known.values().removeIf(existing -> existing == registered);
		}
	}

	/**
	 * A snapshot of every label currently known to the server, or an empty set if
	 * the known commands are unavailable.
	 */
	public static Set<String> knownLabels(ServerCommandManager manager) {
		Map<String, Command> known = manager.getBukkitKnownCommands();
		// This is a copy, so later registrations don't change the caller's set.
		return known == null ? new HashSet<>() : new HashSet<>(known.keySet());
	}

	/**
	 * Resends the server command tree so newly registered labels are visible.
	 *
	 * <p>Uses the server's {@code syncCommands} through reflection where available,
	 * otherwise falls back to per-player {@code updateCommands()}.
	 */
	public static void resendCommands() {
		try {
			// InvocationTargetException is also a ReflectiveOperationException, so a syncCommands
			// call that throws falls back to per-player updates too.
			Bukkit.getServer().getClass().getMethod("syncCommands").invoke(Bukkit.getServer());
			return;
		} catch (ReflectiveOperationException ignored) {
			// No syncCommands on this server.
		}

		for (Player player : Bukkit.getOnlinePlayers()) {
			player.updateCommands();
		}
	}

}
