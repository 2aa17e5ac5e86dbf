/*
 * Lets the user pick the one argument from a list instead of typing it. Each prepare fetches the
 * list again through the supplier and settles the value stored in the view's metadata under
 * MutableData.PREFIX plus key(0). It then shows that value as a single-option list in slot 13,
 * with the given icon and label, and adds the confirm button. Option changes are written back to
 * the same metadata entry, so the choice lives in the view, not in this layout.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListSingleOption;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;
import java.util.function.Supplier;

/**
 * Builds an action whose one argument is picked from a list (the menus for [MENU], for example),
 * read again each time the page is prepared.
 */
public class OptionActionBuilderLayout extends ActionBuilderLayout {

    private final XMaterial icon;
    private final Translatable label;
    private final Supplier<List<String>> options;

    public OptionActionBuilderLayout(ContainerLayout parent, ActionType type, XMaterial icon, Translatable label, Supplier<List<String>> options) {
        super(parent, type);
        this.icon = icon;
        this.label = label;
        this.options = options;
        argument("Option", "");
    }

    @Override
    public void onPrepare(ContainerView view) {
        List<String> choices = options.get();
        String key = MutableData.PREFIX + key(0);
        String current = view.getMetadataOrNull(key, String.class);
        // A missing or stale value is replaced by the first choice: with choices [a, b], a stored
        // c becomes a. With an empty list nothing is written, and current may stay null.
        if ((current == null || !choices.contains(current)) && !choices.isEmpty()) view.setMetadata(key, current = choices.get(0), true);
        addComponent(view, new EditableListSingleOption<>(new SlotCompound(13), new ComponentData(icon, label, Translatable.literal()), choices, current)
                .setOnOptionChange(option -> view.setMetadata(key, option, true)));
        addConfirm(view);
    }
}
