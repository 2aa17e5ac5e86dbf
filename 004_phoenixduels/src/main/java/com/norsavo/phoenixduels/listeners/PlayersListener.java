/*
 * Keeps each player's cached duel data in step with their connection and match state. On join it
 * loads the data asynchronously, then either restores the saved inventory and potion effects or
 * discards them, depending on configuration. Admins may be told about a newer release, and
 * Lite-edition players get a delayed promotional reminder. On quit, a player found in the match
 * lookup table is only marked in pendingRemovals. Their data is disposed later, when a match-leave
 * or match-end event clears that mark. A rejoin before then clears the mark too, so the cached
 * data is reused instead of fetched again.
 */
package com.norsavo.phoenixduels.listeners;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.events.MatchEndEvent;
import com.norsavo.phoenixduels.api.events.MatchPlayerLeaveEvent;
import com.norsavo.phoenixduels.api.match.players.MatchPlayer;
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

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayersListener implements Listener {

    private final PlayersManager manager;
    /**
     * UUIDs of players who quit while listed in ArenaMatch.PLAYER_LOOKUP_TABLE. The quit handler
     * adds them, and the join, match-leave and match-end handlers drain them, whichever runs
     * first. Removal from the concurrent set returns true only once, so only one of those handlers
     * acts on a given mark.
     */
    private final Set<UUID> pendingRemovals = ConcurrentHashMap.newKeySet();

    public PlayersListener(PlayersManager manager) {
        this.manager = manager;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    protected void onPlayerJoinLoadData(PlayerJoinEvent event) {
        // We fetch the player data BEFORE ANY other plugin can possibly interfere.
        Player player = event.getPlayer();

        // we don't want to fetch the player data if the player is already in a match
        if (pendingRemovals.remove(player.getUniqueId()))
            return;

        // When the restore option is on, the cached inventory and potion effects are applied to
        // the player; otherwise both are dropped from the cached data.
        manager.fetchPlayerDataAsync(player).thenAccept(data -> {
            if (Duels.getConfiguration().isMatchRestoreLastInventory()) {
                data.restoreInventory(player);
                data.restorePotions(player);
            } else {
                // The holder is flagged dirty only when something was actually cleared, so a
                // player with no cached inventory or effects is left unflagged.
                boolean markDirty = data.getCachedInventory() != null
                        || data.getCachedPotionEffects() != null;
                data.unsafeSetCachedInventory(null);
                data.unsafeSetCachedPotionEffects(null);

                if (markDirty)
                    data.getPlayerHolder().markDirty();
            }

        }).exceptionally(ex -> {
            // A failed load is only logged; returning null completes the chained future normally,
            // so the player joins with nothing restored.
            Duels.getLogger().error("Failed to load player data for " + player.getName(), ex);
            return null;
        });

    }

    @EventHandler
    protected void onPlayerJoinNotifyUpdate(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Both the config switch and the plugin's update check must agree before anything is sent;
        // only holders of phoenixduels.admin see the notice, which is scheduled with a delay of
        // 20.
        if (!Duels.getConfiguration().isNotifyIfNewVersion() || !PhoenixDuels.getInstance().needUpdate())
            return;

        if (player.hasPermission("phoenixduels.admin")) {
            Duels.getScheduler().runSync(() -> {
                player.sendMessage("");
                player.sendMessage("§aNew version available for Phoenix Duels!");
                player.sendMessage("§7Your current version is " + PhoenixDuels.getInstance().getCurrentVersion() +
                        ", you can upgrade it to version " + PhoenixDuels.getInstance().getAvailableVersion());
                player.sendMessage("§7-> Update at: https://www.vendor.example/products/arena-plugin");
                player.sendMessage("");
            }, 20L);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    protected void onRemindPlayer(PlayerJoinEvent event) {
        if (Duels.getEdition() != Edition.LITE)
            return; // No need to remind the player if he already has the premium version

        Player player = event.getPlayer();

        if (!Duels.getConfiguration().isJoinReminder())
            return;

        // The message is scheduled with a delay of 50 and built as one chat component: the welcome
        // text is copied into fullMessage, then the info text, a hoverable link to the paid
        // edition, a hoverable community link and a closing line are appended in that order.
        Duels.getScheduler().runSync(() -> {
            TextComponent welcome = new TextComponent("Phoenix Duels Lite:\n\n");
            TextComponent liteInfo = new TextComponent(ChatColor.GRAY + "You're currently using the Lite version of our plugin. ");
            TextComponent premiumLink = new TextComponent("For enhanced features and more gamemodes, don't miss out on our " + ChatColor.YELLOW + "premium version" + ChatColor.GRAY + "!\n\n");
            premiumLink.setColor(ChatColor.GRAY);
            premiumLink.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[]{new TextComponent("Click to visit our premium version website")}));
            premiumLink.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://www.vendor.example/products/arena-plugin"));

            TextComponent discordLink = new TextComponent("Join our friendly Discord community for support, giveaways, and more.");
            discordLink.setColor(ChatColor.DARK_PURPLE);
            discordLink.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[]{new TextComponent("Click to join our Discord")}));
            discordLink.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://vendor.example/media/chat"));

            TextComponent fullMessage = new TextComponent(welcome);
            fullMessage.addExtra(liteInfo);
            fullMessage.addExtra(premiumLink);
            fullMessage.addExtra(discordLink);
            fullMessage.addExtra(ChatColor.DARK_PURPLE + " Enjoy the plugin!");

            player.sendMessage(" ");
            player.spigot().sendMessage(fullMessage);
            player.sendMessage(ChatColor.DARK_GRAY + "(Change this message at config.yml `join-reminder`)");
            player.sendMessage(" ");
        }, 50L);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    protected void onPlayerQuit(PlayerQuitEvent event) {
        // MONITOR priority runs this after other handlers have seen the quit; a player still in
        // the lookup table keeps their data until onMatchPlayerLeave or onMatchEnd clears the
        // mark.
        UUID uniqueId = event.getPlayer().getUniqueId();

        // If the player is in a match, we'll delay the removal of their data.
        if (ArenaMatch.PLAYER_LOOKUP_TABLE.containsKey(uniqueId)) {
            pendingRemovals.add(uniqueId);
            return;
        }

        // If the player isn't in a match, dispose data immediately.
        manager.disposeCachedPlayerData(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    protected void onMatchPlayerLeave(MatchPlayerLeaveEvent event) {
        UUID uniqueId = event.getPlayer().getUniqueId();

        // We only dispose the data if they were previously marked for removal.
        if (pendingRemovals.remove(uniqueId)) {
            // Players who left the match while still online were never marked, so their data stays
            // cached here.
            manager.disposeCachedPlayerData(uniqueId);
        }
    }

    // Cached data of players who quit during the match is retained until the match is concluded.
    @EventHandler(priority = EventPriority.MONITOR)
    protected void onMatchEnd(MatchEndEvent event)  {
        // The cast expects every MatchEndEvent reaching this handler to carry an ArenaMatch. Each
        // team player still marked is disposed now, and removing the mark keeps onMatchPlayerLeave
        // from disposing them a second time.
        ArenaMatch match = (ArenaMatch) event.getMatch();

        for (MatchPlayer matchPlayer : match.getTeamsPlayers()) {
            UUID uniqueId = matchPlayer.getUniqueId();

            // only dispose the data if they were previously marked for removal.
            if (pendingRemovals.remove(uniqueId)) {
                manager.disposeCachedPlayerData(uniqueId);
            }
        }
    }

}
