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
 * A choice among options; the value is the index of the chosen one. Left click moves to the next
 * option, right click to the previous, wrapping around; the lore lists every option.
 */
public class EditableListOption<T> extends EditableObject<Integer> {

    protected List<T> options;
    private Function<T, Translatable> itemFormatter;
    private Consumer<T> onOptionChange = option -> { };

    public EditableListOption(SlotCompound slot, ComponentData data, List<T> options, T current) {
        super(slot, data, null, MutableData.of(Math.max(0, options.indexOf(current))));
        this.options = new ArrayList<>(options);
        setClickAction(new ClickAction(ClickAction.ClickType.LEFT_AND_RIGHT, Translatable.literal("Switch option")), context -> {
            if (this.options.isEmpty()) return;
            offerValue(context.getViewer(), step(getValue().get(), context.isRightClick() ? -1 : 1));
            viewOf(context).updateView();
        });
    }

    /**
     * The index after moving from the given one in the direction (1 or -1).
     */
    protected int step(int from, int direction) {
        return normalizeIndex(from + direction);
    }

    /**
     * The index wrapped into the options: -1 is the last one.
     */
    public int normalizeIndex(int index) {
        return options.isEmpty() ? 0 : Math.floorMod(index, options.size());
    }

    public T getCurrentOption() {
        Integer index = getValue().get();
        return options.isEmpty() || index == null ? null : options.get(normalizeIndex(index));
    }

    /**
     * The option as the lore shows it, through the item formatter; the selected one in white.
     */
    public String getFormattedOption(T option, boolean selected) {
        String text = itemFormatter == null ? String.valueOf(option) : firstLine(itemFormatter.apply(option));
        return selected ? "§f" + text : text;
    }

    public EditableListOption<T> setItemFormatter(Function<T, Translatable> itemFormatter) {
        this.itemFormatter = itemFormatter;
        return this;
    }

    /**
     * Called with the chosen option after every change.
     */
    public EditableListOption<T> setOnOptionChange(Consumer<T> onOptionChange) {
        this.onOptionChange = onOptionChange == null ? option -> { } : onOptionChange;
        return this;
    }

    @Override
    protected void afterValueChange(Integer index) {
        if (index != null && !options.isEmpty()) onOptionChange.accept(options.get(normalizeIndex(index)));
    }

    @Override
    protected void appendLore(List<String> lore, ContainerView view) {
        lore.add("");
        Integer selected = getValue().get();
        for (int i = 0; i < options.size(); i++) {
            boolean chosen = selected != null && normalizeIndex(selected) == i;
            lore.add((chosen ? "§a▪ " : "§7▪ ") + getFormattedOption(options.get(i), chosen));
        }
    }
}
