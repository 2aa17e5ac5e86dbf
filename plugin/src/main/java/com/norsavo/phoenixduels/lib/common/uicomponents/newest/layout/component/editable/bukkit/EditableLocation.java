/*
 * Sets a location from where the player sneaks: the left click closes the inventory, asks
 * UiComponents.captureLocation for the spot, offers it as the new value and then redraws the view.
 * The lore shows the world name and the coordinates to one decimal.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * A location taken where the player stands: a left click closes the menu, the player goes to the
 * spot and sneaks, and the menu comes back.
 */
public class EditableLocation extends EditableObject<Location> {

    /** How the location is given. */
    public enum ActionType {
        /** Sneaking where it should be. */
        SHIFT_TO_DEFINE
    }

    /**
     * Wraps a plain location in MutableData and uses the only action type.
     */
    public EditableLocation(SlotCompound slot, ComponentData data, Location value) {
        this(slot, data, ActionType.SHIFT_TO_DEFINE, MutableData.of(value));
    }

    public EditableLocation(SlotCompound slot, ComponentData data, ActionType type, Location value) {
        this(slot, data, type, MutableData.of(value));
    }

    public EditableLocation(SlotCompound slot, ComponentData data, ActionType type, MutableData<Location> value) {
        super(slot, data, null, value);
        setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Define location")), context -> {
            Player player = context.getViewer();
            // The view is taken before the inventory closes, so the callback can redraw the same
            // one afterwards.
            ContainerView view = viewOf(context);
            player.closeInventory();
            player.sendMessage(uiText("ui.prompts.sneak", "§eGo to the location and sneak to set it."));
            UiComponents.captureLocation(pluginOf(context), player, location -> {
                // A null location leaves the value as it was; the view is redrawn in both cases.
                if (location != null) offerValue(player, location);
                view.updateView();
            });
        });
    }

    @Override
    protected String formatValue(Location current) {
        if (current == null) return super.formatValue(null);
        // A location in world "arena" at 12.34, 64, -3.0 shows as "arena 12.3, 64.0, -3.0"; a
        // location without a world shows "?" in place of the name.
        return String.format("%s %.1f, %.1f, %.1f", current.getWorld() == null ? "?" : current.getWorld().getName(),
                current.getX(), current.getY(), current.getZ());
    }
}
