/*
 * Edits a subset of a fixed list of options. marker points at one option; right clicks move it
 * along and wrap around, and left clicks toggle the marked option by building a new list and
 * offering it as the value. The lore lists every option with the marker and whether it is
 * selected.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A choice of any number of options: right click moves the marker to the next option, left click
 * puts the marked option in or out of the selection. The value is the selection, in option order.
 */
public class EditableListMultiOption<T> extends EditableObject<List<T>> {

    private final List<T> choices;
    private Function<T, Translatable> itemFormatter;
    /**
     * Index into choices, from 0; it stays in range because it only changes through the modulo
     * step.
     */
    private int marker;

    public EditableListMultiOption(SlotCompound slot, ComponentData data, List<T> options, List<T> selected) {
        super(slot, data, null, MutableData.of(new ArrayList<>(selected)));
        this.choices = new ArrayList<>(options);
        setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Toggle option")), context -> {
            if (this.choices.isEmpty()) return;
            T option = this.choices.get(marker);
            List<T> current = getValue().get();
            List<T> next = new ArrayList<>();
            // An option is kept when it is selected and is not the marked one, or added when it is
            // the marked one and is not selected. With choices A, B, C, selection C, A and B
            // marked, the result is A, B, C; marking A instead gives C alone. Selected values that
            // are not among the choices are dropped, and the list comes out in choice order.
            for (T candidate : this.choices)
                if (candidate.equals(option) != current.contains(candidate)) next.add(candidate);
            offerValue(context.getViewer(), next);
            viewOf(context).updateView();
        });
        setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, Translatable.literal("Next option")), context -> {
            if (this.choices.isEmpty()) return;
            // With three options the marker goes 0, 1, 2 and back to 0.
            marker = (marker + 1) % this.choices.size();
            viewOf(context).updateView();
        });
    }

    public EditableListMultiOption<T> setItemFormatter(Function<T, Translatable> itemFormatter) {
        this.itemFormatter = itemFormatter;
        return this;
    }

    /**
     * Called with the new selection after every change.
     */
    public EditableListMultiOption<T> setOnOptionChange(Consumer<List<T>> onOptionChange) {
        // Uses the same callback as setOnValueChange, so a null resets it to doing nothing.
        setOnValueChange(onOptionChange);
        return this;
    }

    @Override
    protected void appendLore(List<String> lore, ContainerView view) {
        lore.add("");
        List<T> selected = getValue().get();
        for (int i = 0; i < choices.size(); i++) {
            T option = choices.get(i);
            String text = itemFormatter == null ? String.valueOf(option) : firstLine(itemFormatter.apply(option));
            // The arrow marks the option a left click would toggle; the tick or cross shows
            // whether it is in the selection.
            lore.add((i == marker ? "§e» " : "  ") + (selected.contains(option) ? "§a✔ " : "§c✖ ") + "§7" + text);
        }
    }
}
