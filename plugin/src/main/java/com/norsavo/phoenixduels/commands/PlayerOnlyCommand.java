/*
 * Base for the player commands in this package: onCommand refuses the console, players lacking the
 * permission when the configuration requires permissions, and players whose data is not cached,
 * and only then calls run. Subclasses get the command name and permission through the constructor
 * and share openMenu, usage and plugin.
 */
package com.norsavo.phoenixduels.commands;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PhoenixCommand;
import com.norsavo.phoenixduels.registry.MenuRegistry;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * A player command: refused to the console, to players without its permission when the commands
 * require permissions, and to players whose data is not loaded yet.
 */
abstract class PlayerOnlyCommand extends PhoenixCommand {

    private final String permission;

    PlayerOnlyCommand(String name, String permission) {
        super(PhoenixDuels.getLegacyInstance(), name);
        this.permission = permission;
    }

    @Override
    public void onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("only-ingame-players"));
            return;
        }
        // The permission is checked only when the configuration turns required permissions on;
        // otherwise every player may use the command.
        if (Duels.getConfiguration().getCommands().isRequiredPermission() && !sender.hasPermission(permission)) {
            Translations.send(sender, Translations.t("command-not-allowed"));
            return;
        }
        Player player = (Player) sender;
        // Checked before run, so each run may read the player's cached data.
        if (Duels.getPlayersManager().getPlayerIfCached(player, true) == null) {
            Translations.send(player, Translations.t("data-not-available"));
            return;
        }
        run(player, label, args);
    }

    protected abstract void run(Player player, String label, String[] args);

    protected static void openMenu(Player player, String key) {
        MenuRegistry.getInstance().getMenu(key).open(player);
    }

    protected static void usage(Player player, String key, String label) {
        // Sends an empty line, the usage header, then the first line of the given key with
        // %command% replaced by the label the player typed, so an alias shows as typed.
        Translations.send(player, "", Translations.t("commands.usage")[0], Translations.t(key, "%command%", label)[0]);
    }

    protected static PhoenixDuels plugin() {
        return PhoenixDuels.getLegacyInstance();
    }
}
