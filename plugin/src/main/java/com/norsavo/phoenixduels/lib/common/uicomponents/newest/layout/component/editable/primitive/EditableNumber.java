/*
 * Lets a player type a new number and parses it into the same boxed type as the current value
 * before offering it. The click handler pre-fills the prompt with the current value, trims the
 * answer and runs parse. If parsing throws, the player gets an error message and the value is left
 * untouched. The public constructors differ only in whether a label is given and whether the value
 * comes already wrapped.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.math.BigDecimal;

/**
 * A number typed by the player (chat, or a form on Bedrock) on a left click. The answer keeps
 * the type of the current value: an Integer field takes whole numbers only.
 */
public class EditableNumber<T extends Number> extends EditableObject<T> {

    public EditableNumber(SlotCompound slot, ComponentData data, T value) {
        this(slot, data, null, value);
    }

    public EditableNumber(SlotCompound slot, ComponentData data, Translatable label, T value) {
        this(slot, data, label, MutableData.of(value));
    }

    public EditableNumber(SlotCompound slot, ComponentData data, MutableData<T> value) {
        this(slot, data, null, value);
    }

    private EditableNumber(SlotCompound slot, ComponentData data, Translatable label, MutableData<T> value) {
        super(slot, data, label, value);
        setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Edit value")), context -> {
            T current = getValue().get();
            askText(context, current == null ? "" : String.valueOf(current), input -> {
                T parsed;
                try {
                    parsed = parse(input.trim(), current);
                } catch (NumberFormatException | ArithmeticException e) {
                    context.getViewer().sendMessage("§c" + uiText("ui.errors.invalid-number", "That is not a valid number."));
                    return;
                }
                offerValue(context.getViewer(), parsed);
            });
        });
    }

    @SuppressWarnings("unchecked")
    private T parse(String input, T current) {
        // BigDecimal also accepts forms such as "1e3" and "-0.5". The type chosen below follows
        // the current value's class, not the form of the input.
        BigDecimal number = new BigDecimal(input);
        Object result;
        if (current instanceof Double) result = number.doubleValue();
        else if (current instanceof Float) result = number.floatValue();
        else if (current instanceof Long) result = number.longValueExact();
        else if (current instanceof Short) result = number.shortValueExact();
        else if (current instanceof Byte) result = number.byteValueExact();
        else if (current instanceof Integer || current == null && number.stripTrailingZeros().scale() <= 0) result = number.intValueExact();
        else result = number.doubleValue();
        return (T) result;
    }
}
