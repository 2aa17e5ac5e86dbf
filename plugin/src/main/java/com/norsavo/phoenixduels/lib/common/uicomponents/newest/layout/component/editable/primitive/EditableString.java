/*
 * Edits a string by asking the player for text on a left click, with the prompt pre-filled with
 * the current value, and hands the answer as it is to offerValue.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

/**
 * A text typed by the player (chat, or a form on Bedrock) on a left click.
 */
public class EditableString extends EditableObject<String> {

    public EditableString(SlotCompound slot, ComponentData data, String value) {
        this(slot, data, null, value);
    }

    public EditableString(SlotCompound slot, ComponentData data, Translatable label, String value) {
        super(slot, data, label, MutableData.of(value));
        setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Edit value")), context -> {
            String current = getValue().get();
            // A null value pre-fills an empty prompt. The answer is not trimmed, unlike in the
            // number editor.
            askText(context, current == null ? "" : current, input -> offerValue(context.getViewer(), input));
        });
    }
}
