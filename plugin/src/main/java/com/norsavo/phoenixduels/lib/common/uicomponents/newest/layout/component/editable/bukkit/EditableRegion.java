/*
 * Sets a region from two sneaks. The left click closes the inventory and captures the first
 * corner, then, only if one was given, the second, and offers the region built from both as the
 * new value. The lore shows the minimum and maximum block positions of the region.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.UiComponents;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * A region given by two corners: a left click closes the menu and the player sneaks at one corner
 * and then at the other.
 */
public class EditableRegion extends EditableObject<Region> {

    /**
     * Wraps a plain region in MutableData.
     */
    public EditableRegion(SlotCompound slot, ComponentData data, Region value) {
        this(slot, data, MutableData.of(value));
    }

    public EditableRegion(SlotCompound slot, ComponentData data, MutableData<Region> value) {
        super(slot, data, null, value);
        setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Define region")), context -> {
            Player player = context.getViewer();
            ContainerView view = viewOf(context);
            player.closeInventory();
            player.sendMessage(uiText("ui.prompts.first-corner", "§eSneak at the first corner of the region."));
            UiComponents.captureLocation(pluginOf(context), player, first -> {
                // No first corner ends the edit at once: the view is redrawn and no second corner
                // is asked for.
                if (first == null) {
                    view.updateView();
                    return;
                }
                player.sendMessage(uiText("ui.prompts.second-corner", "§eNow sneak at the second corner."));
                UiComponents.captureLocation(pluginOf(context), player, second -> {
                    // The value changes only when both corners were given and the modifiers and
                    // validators accept the region; the view is redrawn either way.
                    if (second != null) offerValue(player, new Region(first, second));
                    view.updateView();
                });
            });
        });
    }

    @Override
    protected String formatValue(Region current) {
        if (current == null) return super.formatValue(null);
        Vector min = current.getMinimumPosition();
        Vector max = current.getMaximumPosition();
        // getBlockX and the others round down, so a minimum position of 0.5, 60, -4.2 shows as "0,
        // 60, -5".
        return String.format("%d, %d, %d → %d, %d, %d", min.getBlockX(), min.getBlockY(), min.getBlockZ(),
                max.getBlockX(), max.getBlockY(), max.getBlockZ());
    }
}
