/*
 * Registers the plugin's chat commands with the legacy plugin instance's command manager. Each
 * command is paired with an enabled flag read from the commands section of the configuration.
 * register() first builds the commands it imports directly. In the premium edition it then creates
 * four more from class names and registers only those that produce an instance. Last comes an
 * alternative leave command whose handler does nothing. Every PhoenixCommand is wrapped in an
 * anonymous ServerCommand that forwards execution and tab completion to it, so the manager only
 * ever receives ServerCommand objects.
 */
package com.norsavo.phoenixduels.registry;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.commands.DuelCommand;
import com.norsavo.phoenixduels.commands.DuelMatchesCommand;
import com.norsavo.phoenixduels.commands.DuelRequestToggleCommand;
import com.norsavo.phoenixduels.commands.DuelSettingsCommand;
import com.norsavo.phoenixduels.commands.LostItemsCommand;
import com.norsavo.phoenixduels.commands.PartyCommand;
import com.norsavo.phoenixduels.commands.PartyRequestToggleCommand;
import com.norsavo.phoenixduels.commands.QueueCommand;
import com.norsavo.phoenixduels.commands.SpectateCommand;
import com.norsavo.phoenixduels.commands.StatsCommand;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PhoenixCommand;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.ReflectiveClasses;
import com.norsavo.phoenixduels.sdk.platforms.server.commands.ServerCommand;
import com.norsavo.phoenixduels.sdk.platforms.server.commands.ServerCommandManager;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class CommandsRegistry {

    /**
     * Every registration pairs a command with its matching flag from the configuration's commands
     * section, read at the moment register() runs.
     */
    public void register() {
        registerCommand(new DuelCommand(), Duels.getConfiguration().getCommands().isDuelEnabled());
        registerCommand(new DuelMatchesCommand(), Duels.getConfiguration().getCommands().isDuelMatchesEnabled());
        registerCommand(new QueueCommand(), Duels.getConfiguration().getCommands().isQueueEnabled());
        registerCommand(new LostItemsCommand(), Duels.getConfiguration().getCommands().isLostItemsEnabled());
        registerCommand(new DuelRequestToggleCommand(), Duels.getConfiguration().getCommands().isToggleDuelRequestEnabled());
        registerCommand(new PartyRequestToggleCommand(), Duels.getConfiguration().getCommands().isTogglePartyRequestEnabled());
        registerCommand(new DuelSettingsCommand(), Duels.getConfiguration().getCommands().isDuelSettingsEnabled());
        registerCommand(new StatsCommand(), Duels.getConfiguration().getCommands().isStatsEnabled());
        registerCommand(new SpectateCommand(), Duels.getConfiguration().getCommands().isSpectateEnabled());
        registerCommand(new PartyCommand(), Duels.getConfiguration().getCommands().isPartyEnabled());

        // In the premium edition four further commands are created from class names rather than
        // imports; any name that yields no instance is skipped, and the remaining ones still
        // register.
        if (Duels.getEdition() == Edition.PREMIUM) {
            registerLegacyCommandIfPresent(
                    "com.norsavo.phoenixduels.commands.KillEffectsCommand",
                    Duels.getConfiguration().getCommands().isKillEffectsEnabled()
            );
            registerLegacyCommandIfPresent(
                    "com.norsavo.phoenixduels.commands.TrimsCommand",
                    Duels.getConfiguration().getCommands().isTrimsEnabled()
            );
            registerLegacyCommandIfPresent(
                    "com.norsavo.phoenixduels.commands.KitEditorCommand",
                    Duels.getConfiguration().getCommands().isKitEditorEnabled()
            );
            registerLegacyCommandIfPresent(
                    "com.norsavo.phoenixduels.commands.MatchHistoryCommand",
                    Duels.getConfiguration().getCommands().isMatchHistoryEnabled()
            );
        }

        // The alternative leave command takes its name from the configuration and is registered
        // with enabled fixed to true; its onCommand body is empty, so through the wrapper it only
        // returns true.
        registerCommand(
                new PhoenixCommand(PhoenixDuels.getLegacyInstance().getOriginal(),
                        Duels.getConfiguration().getCommands().getLeaveAlternative()) {
                    @Override
                    public void onCommand(CommandSender commandSender, Command command, String s, String[] strings) {
                    }
                },
                true);
    }

    private static void registerLegacyCommandIfPresent(String className, boolean enabled) {
        // The created object is cast to PhoenixCommand, so a class that resolves to another type
        // throws ClassCastException here instead of being skipped.
        PhoenixCommand command = (PhoenixCommand) ReflectiveClasses.newInstanceOrNull(className);
        if (command != null) {
            registerCommand(command, enabled);
        }
    }

    /**
     * Passes the command and its flag straight to the legacy instance's command manager, without
     * wrapping.
     */
    public static void registerCommand(ServerCommand command, boolean enabled) {
        PhoenixDuels.getLegacyInstance().getCommandManager()
                .registerCommand(command, enabled);
    }
    
    /**
     * Wraps a PhoenixCommand in a ServerCommand named after it; the PhoenixCommand itself is
     * passed on as the Bukkit Command argument, so PhoenixCommand has to be a Command subtype for
     * this to compile.
     */
    public static void registerCommand(PhoenixCommand legacyCommand, boolean enabled) {
        PhoenixDuels.getLegacyInstance().getCommandManager()
                .registerCommand(new ServerCommand(legacyCommand.getName()) {
                    @Override
                    public boolean execute(ServerCommandManager serverCommandManager, CommandSender commandSender, String s, String[] strings) {
                        // execute reports true whatever onCommand did, since onCommand returns
                        // nothing that could be passed back.
                        legacyCommand.onCommand(commandSender, legacyCommand, s, strings);
                        return true;
                    }

                    @Override
                    public List<String> tabComplete(ServerCommandManager serverCommandManager, CommandSender commandSender, String alias, String[] args) {
                        // Tab completion hands back the PhoenixCommand's own list unchanged.
                        return legacyCommand.onTabComplete(commandSender, legacyCommand, alias, args);
                    }
                }, enabled);
    }

}
