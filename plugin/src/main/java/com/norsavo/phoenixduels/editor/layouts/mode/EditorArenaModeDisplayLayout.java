/*
 * Edits how an arena mode is presented: its icon, display name and description lines. Each
 * component writes its new value to the Mode and immediately saves it through ModeFacade.saveMode
 * with the current view.
 */
package com.norsavo.phoenixduels.editor.layouts.mode;

import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.facades.ModeFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableIcon;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

public class EditorArenaModeDisplayLayout extends EditorFacade.EditorLayout {

    private final Mode mode;

    public EditorArenaModeDisplayLayout(Mode mode, EditorFacade.EditorLayout parent) {
        // Unlike the sibling layouts, the title is a literal string rather than a translation key
        // and does not include the mode identifier.
        super("Editor > Modes > Mode > Display", parent);
        this.mode = mode;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new EditableIcon(SlotCompound.from(3, 2), createData(XMaterial.AIR, Translatable.key("editor.modes.display-item.title"), Translatable.key("editor.modes.display-item.description")),
                mode.getDisplayIcon()
        ).setOnValueChange(value -> {
            // A clone is stored, so later changes to the item held by the editor do not alter the
            // mode's icon.
            mode.setDisplayIcon(value.clone());

            ModeFacade.saveMode(mode, view);
        }));

        addComponent(view, new EditableString(SlotCompound.from(5, 2), createData(XMaterial.PAPER, Translatable.key("editor.modes.display-name.title"), Translatable.key("editor.modes.display-name.description")), mode.getDisplayName()
        ).setOnValueChange(value -> {
            mode.setDisplayName(value);

            ModeFacade.saveMode(mode, view);
        }));

        // XMaterial.or falls back to PAPER when GLOBE_BANNER_PATTERN is not available on the
        // running server version, so the button still gets a usable item.
        addComponent(view, new EditableStringList(SlotCompound.from(7, 2), createData(ItemBuilder.of((XMaterial.GLOBE_BANNER_PATTERN.or(XMaterial.PAPER))).addItemFlags(Constants.ITEM_FLAGS), Translatable.key("editor.modes.display-description.title"), Translatable.key("editor.modes.display-description.description")),
                label("line"),
                mode.getDisplayDescription()
        ).setOnValueChange(value -> {
            // The whole edited list replaces the description, one element per line.
            mode.setDisplayDescription(value);

            ModeFacade.saveMode(mode, view);
        }));
    }
}
