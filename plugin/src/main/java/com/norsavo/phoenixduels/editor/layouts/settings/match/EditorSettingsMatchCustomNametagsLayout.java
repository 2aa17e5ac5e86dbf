/*
 * Builds the custom-nametags editor page with two controls in row 2: an enable toggle and a text
 * field for the nametag prefix. Both start from the main configuration. On change, each writes
 * through its setter and then queues a configuration save.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.match;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

public class EditorSettingsMatchCustomNametagsLayout extends EditorFacade.EditorLayout {

    public EditorSettingsMatchCustomNametagsLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.match.custom-nametags"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The dye is picked once from the enabled flag when the page is prepared: lime when
        // enabled, gray otherwise. The toggle's starting value comes from a second read of the
        // same flag.
        addComponent(view, new EditableBoolean(
                SlotCompound.from(4, 2),
                createData(Duels.getConfiguration().isMatchCustomNametagsEnabled() ? XMaterial.LIME_DYE : XMaterial.GRAY_DYE,
                           Translatable.key("editor.settings.match.custom-nametags.status.title"),
                           Translatable.key("editor.settings.match.custom-nametags.status.description")),
                label("enabled"),
                Duels.getConfiguration().isMatchCustomNametagsEnabled()
        ).setOnValueChange(it -> {
            Duels.getConfiguration().setMatchCustomNametagsEnabled(it);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        }));

        // The title and description keys call this the format, but the value read and stored is
        // the prefix from getMatchCustomNametagsPrefix.
        addComponent(view, new EditableString(
                SlotCompound.from(6, 2),
                createData(XMaterial.NAME_TAG,
                           Translatable.key("editor.settings.match.custom-nametags.format.title"),
                           Translatable.key("editor.settings.match.custom-nametags.format.description")),
                Duels.getConfiguration().getMatchCustomNametagsPrefix()
        ).setOnValueChange(it -> {
            // The setter runs before queueSave, so the new prefix is in memory when the save is
            // queued.
            Duels.getConfiguration().setMatchCustomNametagsPrefix(it);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        }));
    }
}
