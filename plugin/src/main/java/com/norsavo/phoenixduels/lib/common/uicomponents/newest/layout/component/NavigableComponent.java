package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;

/**
 * Opens another layout for the player on a left click (unless locked); the target usually has
 * the current layout as its parent, which is the way back.
 */
public class NavigableComponent<T extends ContainerLayout> extends ClickableComponent<T> {

    private final T navigationTarget;

    public NavigableComponent(SlotCompound slot, ComponentData data, T target) {
        super(slot, data);
        this.navigationTarget = target;
        setClickAction(ClickAction.NAVIGATE, context -> {
            if (navigationTarget != null) navigationTarget.open(context.getViewer());
        });
    }

    public NavigableComponent(ComponentData data, T target) {
        this(new SlotCompound(data.getSlot()), data, target);
    }
}
