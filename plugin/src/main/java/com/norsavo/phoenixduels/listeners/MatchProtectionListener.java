/*
 * Keeps match items and match rules inside matches, using ArenaMatch.PLAYER_LOOKUP_TABLE to tell
 * whether a player is in one. Players outside a match are stopped from teleporting into any arena
 * region. Items carrying the duels-match-item tag are destroyed when such players pick them up,
 * drop them, use them or click them in an inventory. Players inside a match are instead barred
 * from placing or opening ender chests. All handlers run at HIGHEST priority.
 */
package com.norsavo.phoenixduels.listeners;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.events.LegacyPlayerInteractEvent;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.managers.MatchsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.MapArenasPool;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;

public class MatchProtectionListener implements Listener {

    private final MatchsManager manager;

    public MatchProtectionListener(MatchsManager manager) {
        this.manager = manager;
    }

    @Deprecated
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        Player bukkitPlayer = event.getPlayer();

        // Admins and region-bypass holders skip the check, as do players already in a match.
        if (bukkitPlayer.hasPermission("phoenixduels.admin") || bukkitPlayer.hasPermission("phoenixduels.region.bypass"))
            return;

        MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkitPlayer.getUniqueId());

        if (player != null)
            return;

        // Scans every physical arena of every map; the first arena whose universal region
        // intersects the destination cancels the teleport. Arenas with no region are skipped.
        for (Map map : Duels.getMapsManager().getMaps()) {
            MapArenasPool pool = Duels.getMapsManager().getMapPool(map);
            for (PhysicalArena physical : pool.getInstances()) {
                if (physical.getUniversalRegion() != null)
                    if (physical.getUniversalRegion().intersects(event.getTo())) {
                        Translations.send(bukkitPlayer, Translations.t("region-not-allowed"));
                        event.setCancelled(true);
                        return;
                    }
            }
        }

    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerPickupItem(PlayerPickupItemEvent event) {
        if (event.getItem().isDead())
            return;

        Player bukkitPlayer = event.getPlayer();

        MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkitPlayer.getUniqueId());

        if (player != null)
            return;

        ItemBuilder item = ItemBuilder.of(event.getItem().getItemStack());
        // A tagged stack picked up by a non-match player is deleted from the world and the pickup
        // cancelled, so it never reaches the inventory.
        if (item.getNbtTagString("duels-match-item") != null) {
            Translations.send(bukkitPlayer, Translations.t("item-banned"));
            event.getItem().remove();
            event.setCancelled(true);
        }

    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player bukkitPlayer = event.getPlayer();

        MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkitPlayer.getUniqueId());

        if (player != null)
            return;

        ItemBuilder item = ItemBuilder.of(event.getItemDrop().getItemStack());
        // The drop is not cancelled: the stack has already left the inventory, and removing the
        // dropped entity destroys it.
        if (item.getNbtTagString("duels-match-item") != null) {
            Translations.send(bukkitPlayer, Translations.t("item-banned"));
            event.getItemDrop().remove();
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player bukkitPlayer = event.getPlayer();
        ItemStack hand = bukkitPlayer.getInventory().getItemInHand();
        // Empty hands are skipped before the lookup; a tagged held item is replaced with air and
        // the interaction cancelled.
        if (hand == null || hand.getType() == Material.AIR)
            return;

        MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkitPlayer.getUniqueId());

        if (player != null)
            return;

        ItemBuilder item = ItemBuilder.of(hand);
        if (item.getNbtTagString("duels-match-item") != null) {
            Translations.send(bukkitPlayer, Translations.t("item-banned"));
            bukkitPlayer.getInventory().setItemInHand(new ItemStack(Material.AIR));
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        Player bukkitPlayer = (Player) event.getWhoClicked();

        MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkitPlayer.getUniqueId());

        if (player != null)
            return;

        // Both the cursor stack and the clicked slot are checked, and either or both can be
        // cleared in one click. The message is sent once, and updateInventory resends the changed
        // contents to the client.
        boolean banned = false;

        ItemStack targetItem = event.getCursor();
        if (targetItem != null && targetItem.getType() != Material.AIR) {
            ItemBuilder item = ItemBuilder.of(targetItem);
            if (item.getNbtTagString("duels-match-item") != null) {
                event.setCursor(new ItemStack(Material.AIR));
                banned = true;
            }
        }

        targetItem = event.getCurrentItem();
        if (targetItem != null && targetItem.getType() != Material.AIR) {
            ItemBuilder item = ItemBuilder.of(targetItem);
            if (item.getNbtTagString("duels-match-item") != null) {
                event.setCurrentItem(new ItemStack(Material.AIR));
                banned = true;
            }
        }

        if (banned) {
            Translations.send(bukkitPlayer, Translations.t("item-banned"));
            bukkitPlayer.updateInventory();
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEnderChestPlace(BlockPlaceEvent event) {
        Player bukkitPlayer = event.getPlayer();

        MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkitPlayer.getUniqueId());

        // Unlike the handlers above, the ender chest rules apply only to players who are in a
        // match.
        if (player != null) {
            if (event.getBlockPlaced().getType() == Material.ENDER_CHEST) {
                event.setCancelled(true);
                Translations.send(bukkitPlayer, Translations.t("block-banned"));
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEnderChestInteract(LegacyPlayerInteractEvent event) {
        Player bukkitPlayer = event.getPlayer();

        MatchAbstractPlayer player = ArenaMatch.PLAYER_LOOKUP_TABLE.get(bukkitPlayer.getUniqueId());

        if (player != null) {
            // Uses the plugin's LegacyPlayerInteractEvent; a click without a block gives null,
            // which is checked before the block type.
            if (event.getClickedBlock() != null && event.getClickedBlock().getType() == Material.ENDER_CHEST) {
                event.setCancelled(true);
                Translations.send(bukkitPlayer, Translations.t("block-banned"));
            }
        }
    }

}
