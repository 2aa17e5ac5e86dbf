/*
 * Keeps an item as the value and draws it in the component's slots in place of the configured
 * item, falling back to the configured one while the value is null or air. A left click copies the
 * cursor item, or the held item when the cursor is empty, as a single item and offers it through
 * the modifiers and validators.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemStackUtil;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * An icon, shown as itself: a left click takes the item on the cursor, or else the one in hand.
 */
public class EditableIcon extends EditableObject<ItemStack> {

    public EditableIcon(SlotCompound slot, ComponentData data, ItemStack value) {
        super(slot, data, null, MutableData.of(value));
        setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Use the item you hold")), context -> {
            ItemStack held = context.getCursor();
            // The cursor wins over the hand; only when both are empty does the player get the
            // error, and the value stays as it was.
            if (isEmpty(held)) held = context.getViewer().getItemInHand();
            if (isEmpty(held)) {
                context.getViewer().sendMessage("§c" + uiText("ui.errors.no-item", "Hold an item or put one on the cursor first."));
                return;
            }
            // The clone with an amount of 1 keeps the stored icon apart from the player's stack,
            // so a stack of 64 is stored as one item.
            ItemStack icon = held.clone();
            icon.setAmount(1);
            offerValue(context.getViewer(), icon);
            // The view is redrawn even when the value was refused.
            viewOf(context).updateView();
        });
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR;
    }

    @Override
    public void onRender(RenderViewContext context) {
        ItemStack icon = getValue().get();
        VirtualItem.from(isEmpty(icon) ? getData().getItem() : icon)
                .withDisplayName("§a" + firstLine(getData().getTitle()))
                .withLore(buildLore(context.getContainerView()))
                .withFlag(ItemStackUtil.DEFAULT_HIDE_FLAGS)
                .withSlots(getSlot())
                .render(context);
    }

    /**
     * Left empty so that no value line is added; the icon itself shows the value.
     */
    @Override
    protected void appendLore(List<String> lore, ContainerView view) {
    }
}
