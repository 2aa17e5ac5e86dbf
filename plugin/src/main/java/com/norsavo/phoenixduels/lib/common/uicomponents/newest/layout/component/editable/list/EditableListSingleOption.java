/*
 * Narrows the cycling option list so that a click lands only on options the selection predicate
 * accepts. Click handling, the index value and the lore all come from EditableListOption. Only the
 * stepping is replaced: step walks at most one full turn in the click's direction and stops at the
 * first accepted option.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A choice of one option, where options the selection predicate refuses are skipped.
 */
public class EditableListSingleOption<T> extends EditableListOption<T> {

    private Predicate<T> itemSelection = option -> true;

    public EditableListSingleOption(SlotCompound slot, ComponentData data, List<T> options, T current) {
        super(slot, data, options, current);
    }

    /**
     * Tries each option at most once, starting one past from. For example, with options A, B, C,
     * from 0, direction 1 and B refused, it tests B and then C, and returns 2. If nothing passes,
     * the loop ends by testing from itself, then returns from wrapped, so the value stays put.
     * Empty options return 0.
     */
    @Override
    protected int step(int from, int direction) {
        int index = from;
        for (int i = 0; i < options.size(); i++) {
            index = normalizeIndex(index + direction);
            if (itemSelection.test(options.get(index))) return index;
        }
        return normalizeIndex(from);
    }

    public EditableListSingleOption<T> setItemSelection(Predicate<T> itemSelection) {
        this.itemSelection = itemSelection == null ? option -> true : itemSelection;
        return this;
    }

    /**
     * Overridden only so that chained calls keep the narrower type and can still reach
     * setItemSelection.
     */
    @Override
    public EditableListSingleOption<T> setItemFormatter(Function<T, Translatable> itemFormatter) {
        super.setItemFormatter(itemFormatter);
        return this;
    }

    @Override
    public EditableListSingleOption<T> setOnOptionChange(Consumer<T> onOptionChange) {
        super.setOnOptionChange(onOptionChange);
        return this;
    }
}
