/*
 * Opens the stats menu with either the sender's own stats or those of another player. Own stats
 * open at once. For another player, the name is resolved asynchronously, then their data is
 * fetched and filled with all-time stats for each match type on the async service. Each outcome,
 * whether error, not found or success, is handed back through runSync for the sender, so messages
 * and menus are only touched from the scheduler's sync task. Cached data loaded for an offline
 * target is dropped once loading ends or fails.
 */
package com.norsavo.phoenixduels.commands;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.PlayerTargets;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.plugin.PhoenixCommand;
import com.norsavo.phoenixduels.managers.StatsManager;
import com.norsavo.phoenixduels.managers.stats.PlayerStats;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.generic.StatsLayoutMenu;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StatsCommand extends PhoenixCommand {
    public static final String OTHERS_PERMISSION = "phoenixduels.commands.stats.others";

    public StatsCommand() {
        super(PhoenixDuels.getLegacyInstance(),
                PhoenixDuels.getLegacyInstance().getConfiguration().getCommands().getStatsAlternative());
    }

    @Override
    public List<String> onTabComplete(final CommandSender sender, final Command command, final String s,
            final String[] args) {
        // Player names are suggested only to senders who may view other players' stats.
        if (args.length == 1 && sender.hasPermission(OTHERS_PERMISSION))
            return PlayerTargets.suggest(sender, args[0]);
        return Lists.newArrayList();
    }

    @Override
    public void onCommand(final CommandSender sender, final Command command, final String label,
            final String[] args) {
        if (!(sender instanceof Player)) {
            Translations.send(sender, Translations.t("only-ingame-players"));
            return;
        }

        final Player player = (Player) sender;
        if (this.validatePermission(sender))
            return;

        if (Duels.getPlayersManager().getPlayerIfCached(player, true) == null) {
            Translations.send(player, Translations.t("data-not-available"));
            return;
        }

        // No argument, or the sender's own name in any case, shows their own stats and needs no
        // others permission.
        if (args.length == 0 || args[0].equalsIgnoreCase(player.getName())) {
            StatsLayoutMenu.viewOwn(player);
            MenuRegistry.getInstance().getMenu("stats").open(player);
            return;
        }

        if (!sender.hasPermission(OTHERS_PERMISSION)) {
            Translations.send(sender, Translations.t("command-not-allowed"));
            return;
        }

        final String input = args[0];
        // The callbacks below may run off the main thread, so each reply goes through runSync for
        // the sender.
        PlayerTargets.resolve(input).whenComplete((resolved, throwable) -> {
            // A null result means no such player; only a thrown error is logged, but both cases
            // give the player-not-found message.
            if (throwable != null || resolved == null) {
                if (throwable != null)
                    Duels.getLogger().error("Could not resolve the player " + input, throwable);
                Duels.getScheduler().runSync(player,
                        () -> Translations.send(player, Translations.t("admin-commands.player-not-found", "%name%", input)));
                return;
            }

            // Input can still resolve to the sender's own UUID even though it did not match their
            // name, and then the own view is used.
            if (resolved.getUniqueId().equals(player.getUniqueId())) {
                Duels.getScheduler().runSync(player, () -> {
                    StatsLayoutMenu.viewOwn(player);
                    MenuRegistry.getInstance().getMenu("stats").open(player);
                });
                return;
            }

            loadTarget(resolved).whenComplete((target, error) -> {
                // A failure inside loadTarget arrives here as the IllegalStateException it throws.
                if (error != null || target == null) {
                    if (error != null)
                        Duels.getLogger().error("Could not load the stats of " + resolved.getUniqueId(), error);
                    Duels.getScheduler().runSync(player,
                            () -> Translations.send(player, Translations.t("data-not-available")));
                    return;
                }

                Duels.getScheduler().runSync(player, () -> {
                    // The sender may have logged out while the stats were loading, and then no
                    // menu is opened.
                    if (!player.isOnline())
                        return;
                    StatsLayoutMenu.viewOther(player, target);
                    MenuRegistry.getInstance().getMenu("stats").open(player);
                });
            });
        });
    }

    private boolean validatePermission(final CommandSender sender) {
        // Only checked when the configuration requires permissions, and then the plain stats node
        // is needed even for viewing one's own stats.
        if (Duels.getConfiguration().getCommands().isRequiredPermission()
                && !sender.hasPermission("phoenixduels.commands.stats")) {
            Translations.send(sender, Translations.t("command-not-allowed"));
            return true;
        }
        return false;
    }

    /**
     * Builds the menu target for another player: an EnumMap with one PlayerStats per MatchType
     * value, each for Period.ALL, filled by updateStatsNow on the async service. With three match
     * types, for example, updateStatsNow runs three times in turn, and the first failure stops the
     * loop.
     */
    private CompletableFuture<StatsLayoutMenu.StatsTarget> loadTarget(PlayerTargets.Target resolved) {
        final java.util.UUID uuid = resolved.getUniqueId();
        return Duels.getPlayersManager().fetchPlayerDataAsync(uuid).thenApplyAsync(data -> {
            final Map<PlayerStats.MatchType, PlayerStats> stats = new EnumMap<>(PlayerStats.MatchType.class);
            for (final PlayerStats.MatchType type : PlayerStats.MatchType.values()) {
                final PlayerStats loaded = new PlayerStats(uuid, resolved.getName(), StatsManager.Period.ALL, type);
                try {
                    Duels.getStatsManager().updateStatsNow(loaded);
                } catch (final Exception ex) {
                    // The cache is released before throwing, so a failed read does not leave the
                    // target's data cached.
                    releaseIfOffline(uuid);
                    throw new IllegalStateException("Could not read the stats of " + uuid, ex);
                }
                stats.put(type, loaded);
            }
            releaseIfOffline(uuid);
            return new StatsLayoutMenu.StatsTarget(uuid, resolved.getName(), data, stats);
        }, Utilities.getAsyncService());
    }

    private static void releaseIfOffline(final java.util.UUID uuid) {
        // The online check and the disposal run as a sync task, so a target who joined in the
        // meantime keeps their cached data.
        Duels.getScheduler().runSync(() -> {
            if (Bukkit.getPlayer(uuid) == null)
                Duels.getPlayersManager().disposeCachedPlayerData(uuid);
        });
    }
}
