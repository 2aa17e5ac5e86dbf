/*
 * Lets an in-game player watch a match that another online player is fighting in. onCommand runs a
 * fixed chain of checks: the sender is a player, has permission, has cached data, named a target,
 * and the target is visible, someone else and a non-guest match participant. Only then does it ask
 * the matchs manager to join the sender as a spectator at a chosen location. Tab completion uses
 * the same participant lookup so that it offers only names the command would accept.
 */
package com.norsavo.phoenixduels.commands;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.PlayerTargets;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PhoenixCommand;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SpectateCommand extends PhoenixCommand {
    public static final String PERMISSION = "phoenixduels.commands.spectate";
    private static final String LEGACY_PERMISSION = "phoenixduels.commands.duels";

    public SpectateCommand() {
        super(PhoenixDuels.getLegacyInstance(),
                PhoenixDuels.getLegacyInstance().getConfiguration().getCommands().getSpectateAlternative());
    }

    @Override
    public void onCommand(final CommandSender sender, final Command command, final String label,
            final String[] args) {
        if (!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("only-ingame-players"));
            return;
        }

        final Player player = (Player) sender;
        // validatePermission returns true when the sender is refused and has already been told so,
        // which is why a true result ends the command.
        if (this.validatePermission(sender))
            return;

        if (Duels.getPlayersManager().getPlayerIfCached(player, true) == null) {
            Translations.send(player, Translations.t("data-not-available"));
            return;
        }

        if (args.length == 0) {
            // With no target, the sender gets a blank line, the usage header and the spectate
            // usage line with %command% set to the alias typed.
            Translations.send(sender, "", Translations.t("commands.usage")[0],
                    Translations.t("commands.spectate", "%command%", label)[0]);
            return;
        }

        final Player target = PlayerTargets.findOnline(args[0]);
        // A target the sender cannot see gets the same offline message as one that is absent.
        if (target == null || !player.canSee(target)) {
            Translations.send(sender, Translations.t("player-offline", "%name%", args[0]));
            return;
        }
        if (player.getUniqueId().equals(target.getUniqueId())) {
            Translations.send(sender, Translations.t("match.errors.spectate-yourself"));
            return;
        }

        final MatchAbstractPlayer participant = ArenaMatch.PLAYER_LOOKUP_TABLE.get(target.getUniqueId());
        // Guest players count as not in a match, so only real participants can be spectated.
        if (participant == null || participant.isGuestPlayer()) {
            Translations.send(sender, Translations.t("match.errors.not-in-match", "%player%", target.getName()));
            return;
        }

        Location location = participant.getMatch().getArena().getSpectatorLocation();
        // If the arena has no spectator location, the spectator is sent to where the target stands
        // now.
        if (location == null)
            location = participant.getBukkit().getLocation();
        try {
            Duels.getMatchsManager().joinSpectator(participant.getMatch(), player, location);
        } catch (IllegalStateException ex) {
            Translations.send(sender, ex.getMessage());
        }
    }

    @Override
    public List<String> onTabComplete(final CommandSender sender, final Command command, final String label,
            final String[] args) {
        if (args.length != 1)
            return new ArrayList<>();
        // Suggests, for the first argument only, match participants other than the sender who are
        // not guests; a console sender is never excluded.
        return filter(getVisiblePlayers(sender).stream()
                .filter(online -> !(sender instanceof Player)
                        || !online.getUniqueId().equals(((Player) sender).getUniqueId()))
                .filter(online -> {
                    final MatchAbstractPlayer playing = ArenaMatch.PLAYER_LOOKUP_TABLE.get(online.getUniqueId());
                    return playing != null && !playing.isGuestPlayer();
                }).map(Player::getName), args[0]);
    }

    private boolean validatePermission(final CommandSender sender) {
        // The check only applies when the configuration requires permissions, and either the
        // spectate node or the legacy duels node is enough.
        if (Duels.getConfiguration().getCommands().isRequiredPermission() && !sender.hasPermission(PERMISSION)
                && !sender.hasPermission(LEGACY_PERMISSION)) {
            Translations.send(sender, Translations.t("command-not-allowed"));
            return true;
        }
        return false;
    }
}
