/*
 * Menu state lives in static maps keyed by the Bukkit inventory. Each draw clears the inventory,
 * gives it a fresh slot-to-action map and an owner, points drawing at it and calls setup; the
 * setItem calls inside setup then fill that map. One click listener per plugin, registered by the
 * first menu built for it, cancels every click while a tracked inventory is the top one and runs
 * the action stored for the clicked raw slot. When a tracked inventory is closed with at most one
 * viewer left, its entries leave both maps.
 */
package com.norsavo.phoenixduels.lib.common.utils.inventory;

import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A chest menu drawn by setup. Each click in it is cancelled and handed to the action that
 * setItem put on the clicked slot.
 */
public abstract class CustomInventory {

    /**
     * An inventory's presence here is what makes the listener treat it as a menu and cancel its
     * clicks.
     */
    private static final Map<Inventory, Map<Integer, Consumer<InventoryClickEvent>>> ACTIONS = new ConcurrentHashMap<>();
    private static final Map<ServerPlugin, Listener> LISTENERS = new ConcurrentHashMap<>();
    /**
     * Lets updateInventorySync redraw only when the player's open top inventory was drawn by this
     * same menu object.
     */
    private static final Map<Inventory, CustomInventory> OWNERS = new ConcurrentHashMap<>();

    @Getter protected final ServerPlugin plugin;
    @Getter protected final String title;
    @Getter protected final int rows;
    /**
     * The inventory the running setup fills; setItem and fillBottomBorder write into it, so they
     * belong inside setup.
     */
    private Inventory drawing;

    protected CustomInventory(ServerPlugin plugin, String title, int rows) {
        this.plugin = plugin;
        this.title = title;
        this.rows = rows;
        // computeIfAbsent gives one listener per plugin however many menus are built, so a click
        // is never handled twice.
        LISTENERS.computeIfAbsent(plugin, key -> {
            Listener listener = new ClickListener();
            key.getEventBus().registerListener(listener);
            return listener;
        });
    }

    /**
     * Draws the menu into the inventory; called on opening and on every update.
     */
    public abstract void setup(Player player, Inventory inventory);

    public void open(Player player) {
        open(player, null);
    }

    public void open(Player player, InventoryHolder holder) {
        // The size is rows times nine, for example 3 rows give 27 slots, and '&' codes in the
        // title become colours.
        Inventory inventory = Bukkit.createInventory(holder, rows * 9, ChatColor.translateAlternateColorCodes('&', title));
        draw(player, inventory);
        player.openInventory(inventory);
    }

    /**
     * Draws the player's open menu again, on the player's thread.
     */
    public void updateInventorySync(Player player) {
        plugin.getScheduler().runSync(player, () -> {
            Inventory top = player.getOpenInventory().getTopInventory();
            // By the time the task runs the player may have closed the menu or opened another, so
            // both checks run before drawing.
            if (ACTIONS.containsKey(top) && OWNERS.get(top) == this) draw(player, top);
        });
    }

    /**
     * Puts the item at column x, row y of the menu being drawn, with its click action.
     */
    public void setItem(int x, int y, ItemBuilder item, Consumer<InventoryClickEvent> onClick) {
        int slot = InventoryUtil.getPositionRaw(x, y);
        drawing.setItem(slot, item.build());
        ACTIONS.get(drawing).put(slot, onClick);
    }

    /**
     * Fills the bottom row of the menu being drawn.
     */
    public void fillBottomBorder(ItemStack item) {
        for (int x = 1; x <= 9; x++) drawing.setItem(InventoryUtil.getPositionRaw(x, rows), item.clone());
    }

    /**
     * Synchronized so two draws of one menu cannot swap drawing while a setup is still filling the
     * other inventory.
     */
    private synchronized void draw(Player player, Inventory inventory) {
        inventory.clear();
        ACTIONS.put(inventory, new HashMap<>());
        OWNERS.put(inventory, this);
        drawing = inventory;
        setup(player, inventory);
    }

    private static class ClickListener implements Listener {

        @EventHandler
        public void onClick(InventoryClickEvent event) {
            Inventory top = event.getView().getTopInventory();
            Map<Integer, Consumer<InventoryClickEvent>> actions = ACTIONS.get(top);
            if (actions == null) return;
            event.setCancelled(true);
            // Raw slots from the top size upward belong to the player's own inventory: in a
            // 27-slot menu raw slot 30 is cancelled but runs no action.
            Consumer<InventoryClickEvent> action = event.getRawSlot() < top.getSize() ? actions.get(event.getRawSlot()) : null;
            if (action != null) action.accept(event);
        }

        @EventHandler
        public void onClose(InventoryCloseEvent event) {
            // Entries go only when at most the closing viewer is left, so a menu several players
            // share keeps its actions for the rest.
            if (event.getInventory().getViewers().size() <= 1) {
                ACTIONS.remove(event.getInventory());
                OWNERS.remove(event.getInventory());
            }
        }
    }
}
