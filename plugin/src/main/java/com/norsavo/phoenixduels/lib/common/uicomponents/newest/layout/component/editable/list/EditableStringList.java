/*
 * Edits a list of strings through four click types, and each click builds a new list instead of
 * changing the stored one. All changes go through change. It passes the current list, or an empty
 * one for null, to an operator and hands the result to offerValue. The lore then shows every entry
 * under a heading made from the label.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * A list of texts: left click adds one typed in chat, shift-left adds an empty one, right click
 * removes the last, shift-right clears the list. Every change sets a new list.
 */
public class EditableStringList extends EditableObject<List<String>> {

    /** What one entry is called, for the lore ("Lines:"). */
    protected Translatable displayType;

    public EditableStringList(SlotCompound slot, ComponentData data, Translatable label, List<String> value) {
        // The given list is copied, so later edits to the caller's list do not reach the
        // component; null starts it empty.
        super(slot, data, label, MutableData.of(value == null ? new ArrayList<>() : new ArrayList<>(value)));
        this.displayType = label;
        setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Add entry")), context -> {
            // The entry is added only inside askText's callback, and unlike the three handlers
            // below, this one calls no updateView itself.
            askText(context, "", input -> change(context, list -> add(list, input)));
        });
        setClickAction(new ClickAction(ClickAction.ClickType.SHIFT_LEFT, Translatable.literal("Add empty entry")), context -> {
            change(context, list -> add(list, ""));
            viewOf(context).updateView();
        });
        setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, Translatable.literal("Remove last entry")), context -> {
            // An empty list is handed back as it is. Otherwise the result is a copy without the
            // last entry, so [a, b, c] becomes [a, b].
            change(context, list -> list.isEmpty() ? list : new ArrayList<>(list.subList(0, list.size() - 1)));
            viewOf(context).updateView();
        });
        setClickAction(new ClickAction(ClickAction.ClickType.SHIFT_RIGHT, Translatable.literal("Clear entries")), context -> {
            change(context, list -> new ArrayList<>());
            viewOf(context).updateView();
        });
    }

    /**
     * Copies before adding, so the list held in the value is not changed in place.
     */
    private static List<String> add(List<String> list, String entry) {
        List<String> copy = new ArrayList<>(list);
        copy.add(entry);
        return copy;
    }

    private void change(ClickViewContext context, UnaryOperator<List<String>> change) {
        List<String> current = getValue().get();
        offerValue(context.getViewer(), change.apply(current == null ? new ArrayList<>() : current));
    }

    @Override
    protected void appendLore(List<String> lore, ContainerView view) {
        lore.add("");
        // The heading is the label's first line, capitalized, with "s:" appended. A null or empty
        // value shows one "Empty" placeholder line instead of entries.
        lore.add("§f" + capitalize(firstLine(displayType)) + "s:");
        List<String> entries = getValue().get();
        if (entries == null || entries.isEmpty()) lore.add("§7(" + uiText("ui.empty", "Empty") + ")");
        else for (String entry : entries) lore.add("§8- §7" + entry);
    }
}
