package com.norsavo.phoenixduels.listeners;

import com.norsavo.phoenixduels.BukkitPlatform;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.events.MatchEndEvent;
import com.norsavo.phoenixduels.api.events.MatchPlayerLeaveEvent;
import com.norsavo.phoenixduels.api.events.PlayerDataLoadEvent;
import com.norsavo.phoenixduels.api.match.players.MatchPlayer;
import com.norsavo.phoenixduels.bedrock.Bedrock;
import com.norsavo.phoenixduels.internal.PlayerInventoryUtil;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.UpdateNotices;
import com.norsavo.phoenixduels.lib.common.utils.api.UpdateNotifier;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.PlayersManager;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Handles lifecycle events relating to player joins, quits and match cleanup.
 */
public class PlayersListener implements Listener {

    private final PlayersManager manager;
    /**
     * Players that disconnected inside a match and still require cached data disposal.
     */
    private final Set<UUID> pendingRemovals = ConcurrentHashMap.newKeySet();

    /**
     * Creates the listener that proxies into {@link PlayersManager}.
     *
     * @param manager manager handling the player data
     */
    public PlayersListener(PlayersManager manager) {
        this.manager = manager;
    }

    /**
     * Refreshes player data asynchronously when a player joins the server.
     *
     * @param event join event fired by Bukkit
     */
    @EventHandler(priority = EventPriority.LOWEST)
    protected void onPlayerJoinLoadData(PlayerJoinEvent event){
        Player player = event.getPlayer();
        // A player who quit mid-match and rejoins before the match ends is still pending removal;
        // clearing that mark keeps their cached data alive, so nothing is fetched or reset here.
        if (pendingRemovals.remove(player.getUniqueId())){
            return;
        }

        // Read on the join thread so the later callbacks, which run after the async fetch, can
        // schedule their work against this location.
        final Location joinLocation = player.getLocation();

        manager.refreshBeforeJoin(player.getUniqueId());
        // Load and hydrate the player's cached data on a background thread.

        manager.fetchPlayerDataAsync(player).thenAccept(data -> {
            // Read when the fetch completes, so a configuration change made during the load still
            // applies.
            if (Duels.getConfiguration().isMatchRestoreLastInventory()){
                Duels.getScheduler().execute(joinLocation, () -> {
                    // The player may have quit between the fetch and this task running.
                    if (!player.isOnline()){
                        return;
                    }
                    // Apply persisted inventory/potion data if "restore last inventory" is enabled.
                    boolean restored = data.getCachedInventory() != null;
                    data.restoreInventory(player);
                    data.restorePotions(player);
                    if (restored){
                        manager.saveAfterInventoryChange(player, data);
                    }
                });
            }else{
                // Potion effects alone do not count as leaving mid-match; they only make the
                // holder dirty.
                boolean leftMidMatch = data.getCachedInventory() != null;
                boolean markDirty = leftMidMatch || data.getCachedPotionEffects() != null;
                // As we do not restore the cached inventory, just clear the cached inventory.
                if (leftMidMatch){
                    // Clear the player's inventory, as they left mid-match.
                    Duels.getScheduler().execute(joinLocation, () -> {
                        if (!player.isOnline()){
                            return;
                        }
                        PlayerInventoryUtil.clearPlayerInventory(player);
                        data.unsafeSetCachedInventory(null);
                        data.unsafeSetCachedPotionEffects(null);
                        data.getPlayerHolder().markDirty(); // Mark the player holder as dirty to ensure the data is saved.
                        manager.saveAfterInventoryChange(player, data);
                    });
                    // This returns only from this callback; the load event below still fires,
                    // possibly before the scheduled clear runs.
                    return;
                }
                // No inventory was cached, so the player is not touched and the potion cache can
                // be dropped without a scheduler hop.
                data.unsafeSetCachedInventory(null);
                data.unsafeSetCachedPotionEffects(null);
                if (markDirty){
                    data.getPlayerHolder().markDirty(); // Mark the player holder as dirty to ensure the data is saved.
                }
            }
        }).thenRun(() -> Duels.getScheduler().runSync(player, () -> {
            if (player.isOnline()){
                Bukkit.getPluginManager().callEvent(new PlayerDataLoadEvent(player));
            }
        })).exceptionally(ex -> {
            Duels.getLogger().error("Failed to load player data for " + player.getName(), ex);
            return null;
        });
    }

    /**
     * Notifies administrators when a new plugin update is available.
     *
     * @param event join event fired by Bukkit
     */
    @EventHandler
    protected void onPlayerJoinNotifyUpdate(PlayerJoinEvent event){
        Player player = event.getPlayer();

        // UpdateNotifier registered into BukkitPlatform.
        UpdateNotifier notifier = BukkitPlatform.getInstance().getUpdateNotifier();
        // Nothing is sent when no notifier is registered.
        if (notifier == null) return;
        // Skip when update notifications are disabled in the configuration.
        if (!Duels.getConfiguration().isNotifyIfNewVersion()) return;

        if (player.hasPermission("phoenixduels.admin")){
            // Only notifiy players with the admin permission about updates.
            if (notifier.needUpdate() || notifier.isJustUpdated()){
                // The task runs after a delay of 20, so the player is checked again for being
                // online.
                Duels.runSyncFor(Duels.getScheduler(), player, () -> {
                    if (!player.isOnline()){
                        return;
                    }
                    UpdateNotices.join(player, notifier);
                }, 20L);
            }
        }
    }

    /**
     * Sends premium plan reminders to staff members when the Lite edition is running.
     *
     * @param event join event fired by Bukkit
     */
    @EventHandler(priority = EventPriority.LOWEST)
    protected void onRemindPlayer(PlayerJoinEvent event){
        // Reminders are sent only on the Lite edition, only when join reminders are enabled and
        // only to holders of the admin permission.
        if (Duels.getEdition() != Edition.LITE){
            // Only notify players if using the LITE version of the plugin.
            return;
        }
        Player player = event.getPlayer();
        if (!Duels.getConfiguration().isJoinReminder()){
            return;
        }

        if (player.hasPermission("phoenixduels.admin")){
            // The task runs after a delay of 50, so the player is checked again for being online.
            Duels.runSyncFor(Duels.getScheduler(), player, () -> {
                if (!player.isOnline()){
                    return;
                }
                // Each translation key yields an array; only its first line is used here and
                // below.
                TextComponent textComponent = new TextComponent(Translations.t("plans.reminder.title")[0] + "\n\n");

                TextComponent info = new TextComponent(ChatColor.GRAY + Translations.t("plans.reminder.info")[0]);

                TextComponent link = new TextComponent(
                        Translations.t("plans.reminder.premium-before")[0]
                                + ChatColor.YELLOW + Translations.t("plans.reminder.premium-link")[0]
                                + ChatColor.GRAY + Translations.t("plans.reminder.premium-after")[0] + "\n\n");
                link.setColor(ChatColor.GRAY);
                link.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[]{new TextComponent(Translations.t("plans.reminder.premium-hover")[0])}));
                link.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://www.vendor.example/products/plugin"));

                TextComponent discord = new TextComponent(Translations.t("plans.reminder.discord")[0]);
                discord.setColor(ChatColor.DARK_PURPLE);
                discord.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[]{new TextComponent(Translations.t("plans.reminder.discord-hover")[0])}));
                discord.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://vendor.example/media/discord"));

                // The title component is the root; info, link, discord and the closing line are
                // appended after it in this order.
                TextComponent component = new TextComponent(textComponent);
                component.addExtra(info);
                component.addExtra(link);
                component.addExtra(discord);
                component.addExtra(ChatColor.DARK_PURPLE + Translations.t("plans.reminder.enjoy")[0]);

                player.sendMessage(" ");
                player.spigot().sendMessage(component);

                // The same two links are also passed to Bedrock, in addition to the clickable chat
                // component.
                Bedrock.sendLink(player, "https://www.vendor.example/products/plugin");
                Bedrock.sendLink(player, "https://vendor.example/media/discord");

                player.sendMessage(ChatColor.DARK_GRAY + Translations.t("plans.reminder.change")[0]);
                player.sendMessage(" ");
            }, 50L);
        }
    }


    /**
     * Cleans up cached player holders and match references when a player leaves the server.
     *
     * @param event quit event fired by Bukkit
     */
    @EventHandler(priority = EventPriority.MONITOR)
    protected void onPlayerQuit(PlayerQuitEvent event){
        UUID uniqueId = event.getPlayer().getUniqueId();
        // At MONITOR priority this runs after other quit handlers. Data of a player still in a
        // match is kept; disposal waits for the match leave or match end handler.
        if (ArenaMatch.PLAYER_LOOKUP_TABLE.containsKey(uniqueId)){
            pendingRemovals.add(uniqueId); // Player is in a match, set them for removal when their match ends.
            return;
        }
        // Dispose of the player's cached data, as they are not in a match and no longer on the server.
        manager.disposeCachedPlayerData(event.getPlayer());
    }

    /**
     * Disposes cached data for players that left a match mid-session.
     *
     * @param event custom match player leave event
     */
    @EventHandler(priority = EventPriority.MONITOR)
    protected void onMatchPlayerLeave(MatchPlayerLeaveEvent event){
        UUID uniqueId = event.getPlayer().getUniqueId();

        // remove() returns true only once, so whichever of the leave or end handlers runs first
        // disposes the data and the other skips it. A rejoin clears the mark first, and then
        // nothing is disposed.
        if (pendingRemovals.remove(uniqueId)){
            // Dispose of the cached data of a player that quit the server during the match.
            manager.disposeCachedPlayerData(uniqueId);
        }
    }

    /**
     * Disposes of cached data after a match ends for players that quit during the duel.
     *
     * @param event match end event describing the completed duel
     */
    @EventHandler(priority = EventPriority.MONITOR)
    protected void onMatchEnd(MatchEndEvent event){
        // Dispose of the cached data of players that quit the server during the match.
        ArenaMatch match = (ArenaMatch) event.getMatch();
        // Only team players are checked, and the match is cast to ArenaMatch without a type check.
        for (MatchPlayer matchPlayer : match.getTeamsPlayers()){
            UUID uniqueId = matchPlayer.getUniqueId();
            if (pendingRemovals.remove(uniqueId)){
                manager.disposeCachedPlayerData(uniqueId);
            }
        }
    }
}
