/*
 * Edits a map's display icon and display name through two editable fields on row 2, at columns 3
 * and 5. Each change is written to the map and saved right away through MapsFacade.saveMap, using
 * the view passed to onPrepare.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.facades.MapsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableIcon;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.Material;

public class EditorMapDisplayLayout extends EditorFacade.EditorLayout {

    private final Map map;

    public EditorMapDisplayLayout(Map map, EditorFacade.EditorLayout parent) {
        super("Editor > Maps > Map > Display", parent);

        this.map = map;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(
            view,
            new EditableIcon(
                SlotCompound.from(3, 2),
                createData(
                    Material.AIR,
                    Translatable.key("editor.maps.display-item.title"),
                    Translatable.key("editor.maps.display-item.description")
                ),
                map.getDisplayIcon()
            )
                .setOnValueChange(value -> {
                    // A clone of the edited value is stored, so the map does not share the
                    // editor's own instance.
                    this.map.setDisplayIcon(value.clone());
                    this.save(view);
                })
        );
        addComponent(
            view,
            new EditableString(
                SlotCompound.from(5, 2),
                createData(
                    Material.PAPER,
                    Translatable.key("editor.maps.display-name.title"),
                    Translatable.key("editor.maps.display-name.description")
                ),
                map.getDisplayName()
            )
                .setOnValueChange(value -> {
                    this.map.setDisplayName(value);
                    // Each name change is saved at once; no separate confirm step exists.
                    this.save(view);
                })
        );
    }

    private void save(ContainerView view) {
        MapsFacade.saveMap(map, view);
    }
}
