/*
 * Wraps one inventory click on a view so handlers can read the click and change items through a
 * single object. Most getters forward straight to the Bukkit event, while the cancel decision is
 * held here instead.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * One click in a view. The cancelled flag starts as the framework's default for the clicked
 * inventory and is written back to the event after every handler has run.
 */
@Getter
public class ClickViewContext {

    private final ContainerView containerView;
    private final InventoryClickEvent event;
    /**
     * Changing this flag does not touch the event by itself.
     */
    @Setter
    private boolean cancelled;

    public ClickViewContext(ContainerView containerView, InventoryClickEvent event, boolean cancelled) {
        this.containerView = containerView;
        this.event = event;
        this.cancelled = cancelled;
    }

    public Player getViewer() {
        return containerView.getViewer();
    }

    public ClickType getClick() {
        return event.getClick();
    }

    public boolean isLeftClick() {
        return event.isLeftClick();
    }

    public boolean isRightClick() {
        return event.isRightClick();
    }

    public boolean isShiftClick() {
        return event.isShiftClick();
    }

    /**
     * The raw slot counts across both inventories of the open window, top first, unlike an index
     * inside the clicked inventory.
     */
    public int getRawSlot() {
        return event.getRawSlot();
    }

    public InventoryAction getAction() {
        return event.getAction();
    }

    /**
     * Bukkit gives null here when the click lands outside any inventory of the window.
     */
    public Inventory getClickedInventory() {
        return event.getClickedInventory();
    }

    public ItemStack getCurrentItem() {
        return event.getCurrentItem();
    }

    /**
     * Replaces the item in the clicked slot through the event.
     */
    public void setCurrentItem(ItemStack item) {
        event.setCurrentItem(item);
    }

    public ItemStack getCursor() {
        return event.getCursor();
    }

    /**
     * setCursor on the event is deprecated in Bukkit; the annotation only silences that warning.
     */
    @SuppressWarnings("deprecation")
    public void setCursor(ItemStack item) {
        event.setCursor(item);
    }
}
