/*
 * Editor menu with two editable fields for how a map is displayed: the icon item and the display
 * name. Each change is written into the map right away and then persisted through save, which
 * registers the map first if it is not yet known to the maps manager.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableIcon;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

public class EditorMapDisplayLayout extends EditorFacade.EditorLayout {

    private final Map map;

    public EditorMapDisplayLayout(final Map map, final EditorFacade.EditorLayout parent) {
        super("Editor > Maps > Map > Display", parent);
        this.map = map;
    }

    @Override
    public void onPrepare(final ContainerView view) {
        this.addComponent(view, new EditableIcon(SlotCompound.from(3, 2),
                this.createData(XMaterial.AIR, Translatable.key("editor.maps.display-item.title"), Translatable.key("editor.maps.display-item.description")), this.map.getDisplayIcon())
                .setOnValueChange(value -> {
                    // The icon is cloned so that later changes to the editor's item do not alter
                    // the icon stored on the map.
                    this.map.setDisplayIcon(value.clone());
                    this.save(view);
                }));
        this.addComponent(view, new EditableString(SlotCompound.from(5, 2),
                this.createData(XMaterial.PAPER, Translatable.key("editor.maps.display-name.title"), Translatable.key("editor.maps.display-name.description")), this.map.getDisplayName())
                .setOnValueChange(value -> {
                    this.map.setDisplayName(value);
                    this.save(view);
                }));
    }

    /**
     * Calls registerMap for an unregistered map and saveMap otherwise; exceptions are sent to the
     * viewer instead of escaping the change callback.
     */
    private void save(final ContainerView view) {
        final var player = view.getViewer();
        try {
            final MapsManager manager = Duels.getMapsManager();
            if (!this.map.isRegistered())
                manager.registerMap(this.map, true);
            else manager.saveMap(this.map);
        } catch (final Exception e) {
            Translations.error(player, e);
        }
    }

}
