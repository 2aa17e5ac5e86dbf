/*
 * Builds the editor screen for one map's auto-generation settings: an on/off toggle, a minimum
 * spacing number and a world entry. onPrepare creates every component from the map's current
 * values. The toggle and the number write back into the same map object and save it on every
 * change. The world entry changes nothing itself; it opens a world selection screen with this
 * layout as its parent.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DummyComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

public class EditorMapAutoGenerationLayout extends EditorFacade.EditorLayout {

    /**
     * The one map that all components on this screen read from and change.
     */
    private final Map map;

    public EditorMapAutoGenerationLayout(final Map map, final EditorFacade.EditorLayout parent) {
        // map.getIdentifier() runs before the field is set, so a null map fails here; %map% in the
        // title becomes that identifier.
        super(Translatable.key("editor.titles.maps.auto-generation", "%map%", map.getIdentifier()), parent);
        this.map = map;
    }

    @Override
    public void onPrepare(final ContainerView view) {
        final String world = this.map.getAutoGenerationWorldName();
        // A null or empty world name shows as "Not set". It is read once per prepare, so the text
        // reflects the map at that moment.
        final String worldDisplay = world != null && !world.isEmpty() ? world : "Not set";

        // The icon is chosen once, from the enabled state at prepare time: lime dye when on, gray
        // dye when off. The change handler below updates only the map.
        this.addComponent(view, new EditableBoolean(SlotCompound.from(3, 4), this.createData(
                this.map.isAutoGenerationEnabled() ? XMaterial.LIME_DYE : XMaterial.GRAY_DYE,
                Translatable.key("editor.maps.auto-generation.enabled.title"),
                Translatable.key("editor.maps.auto-generation.enabled.description")
        ), this.label("enabled"), this.map.isAutoGenerationEnabled())
                .setOnValueChange(value -> {
                    // Each toggle is persisted immediately with saveMap.
                    this.map.setAutoGenerationEnabled(value);
                    Duels.getMapsManager().saveMap(this.map);
                })
                .setFixedPosition(true));

        this.addComponent(view, new EditableNumber<>(SlotCompound.from(4, 2), this.createData(
                XMaterial.PAINTING,
                Translatable.key("editor.maps.auto-generation.spacing.title"),
                Translatable.key("editor.maps.auto-generation.spacing.description")
        ), this.map.getAutoGenerationMinSpacing())
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    // The incoming value is a Number, and intValue() drops any fraction, so 2.7 is
                    // stored as 2.
                    this.map.setAutoGenerationMinSpacing(value.intValue());
                    Duels.getMapsManager().saveMap(this.map);
                }));

        // Worlds are not edited here. Clicking opens EditorSelectWorldLayout for the clicking
        // viewer, and the description shows worldDisplay in place of %world%.
        this.addComponent(view, new DummyComponent(SlotCompound.from(6, 2), this.createData(
                XMaterial.HOPPER_MINECART,
                Translatable.key("editor.maps.auto-generation.world.title"),
                Translatable.key("editor.maps.auto-generation.world.description", "%world%", worldDisplay)
        )).setClickAction(ClickAction.NAVIGATE, context ->
                new EditorSelectWorldLayout(this.map, this).open(context.getViewer())));
    }

}
