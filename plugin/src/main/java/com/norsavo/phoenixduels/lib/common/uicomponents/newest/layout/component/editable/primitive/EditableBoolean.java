/*
 * Toggles a boolean with a left click and shows it as a coloured yes or no word. Both public
 * constructors lead to the private one, which registers the click handler. The Supplier form takes
 * its slot from the component data and wraps the supplier with MutableData.from instead of a fixed
 * value.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.function.Supplier;

/**
 * A switch: a left click turns it over.
 */
public class EditableBoolean extends EditableObject<Boolean> {

    public EditableBoolean(SlotCompound slot, ComponentData data, Translatable label, boolean value) {
        this(slot, data, label, MutableData.of(value));
    }

    /**
     * Reads its state from the supplier on every render; the change callback keeps the source.
     */
    public EditableBoolean(ComponentData data, Translatable label, Supplier<Boolean> value) {
        this(new SlotCompound(data.getSlot()), data, label, MutableData.from(value));
    }

    private EditableBoolean(SlotCompound slot, ComponentData data, Translatable label, MutableData<Boolean> value) {
        super(slot, data, label, value);
        setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Toggle")), context -> {
            // A null value counts as false, so the first click on an unset switch offers true.
            offerValue(context.getViewer(), !Boolean.TRUE.equals(getValue().get()));
            viewOf(context).updateView();
        });
    }

    @Override
    protected String formatValue(Boolean current) {
        // Only TRUE shows the green yes word; false and null both show the red no word, with texts
        // from uiText and these fallbacks.
        return Boolean.TRUE.equals(current) ? "§a" + uiText("labels.yes-word", "Yes") : "§c" + uiText("labels.no-word", "No");
    }
}
