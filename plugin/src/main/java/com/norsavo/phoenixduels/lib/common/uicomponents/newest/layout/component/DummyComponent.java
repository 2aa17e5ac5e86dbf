package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;

/**
 * A plain item that does what its click actions say.
 */
public class DummyComponent extends ClickableComponent<Object> {

    public DummyComponent(SlotCompound slot, ComponentData data) {
        super(slot, data);
    }

    /**
     * Placed at the slot of its data.
     */
    public DummyComponent(ComponentData data) {
        super(new SlotCompound(data.getSlot()), data);
    }
}
