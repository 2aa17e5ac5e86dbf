/*
 * Builds the world-filtering editor page: a single-choice selector over the WorldsMode constants
 * at slot (4, 2), and two editable string lists at slots (5, 2) and (6, 2) seeded from the
 * configured enabled and disabled worlds. Each component reads its starting value from the shared
 * Duels configuration when the page is prepared. Each change callback writes the new value back to
 * that same configuration object and then asks the configuration worker to queue a save.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.plugin;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListSingleOption;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableStringList;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.Arrays;

/**
 * Editor page for world filtering: a mode selector plus lists of enabled and disabled world names.
 */
public class EditorSettingsPluginWorldsLayout extends EditorFacade.EditorLayout {

    public EditorSettingsPluginWorldsLayout(EditorFacade.EditorLayout parent) {
        // The title is a translation key resolved later, and the parent layout is handed to the
        // base class.
        super(Translatable.key("editor.titles.settings.plugin.worlds"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Options follow WorldsMode declaration order and start on the stored mode; the humanized
        // formatter changes only the shown label.
        addComponent(view, new EditableListSingleOption<>(
                SlotCompound.from(4, 2),
                createData(XMaterial.COMPARATOR,
                           Translatable.key("editor.settings.plugin.worlds.filtering.title"),
                           Translatable.key("editor.settings.plugin.worlds.filtering.description")),
                Arrays.asList(SettingsConfiguration.WorldsMode.values()),
                Duels.getConfiguration().getWorldsMode()
        ).setItemFormatter(it -> Translatable.literal(StringUtil.humanize(it)))
                .setOnOptionChange(it -> {
                    // The in-memory mode is set before the save is queued, so the queued save sees
                    // the new value.
                    Duels.getConfiguration().setWorldsMode(it);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                })
        );

        // Each edit replaces the stored enabled-world list and queues a save.
        addComponent(view, new EditableStringList(
                SlotCompound.from(5, 2),
                createData(XMaterial.BOOK,
                           Translatable.key("editor.settings.plugin.worlds.whitelist.title"),
                           Translatable.key("editor.settings.plugin.worlds.whitelist.description")),
                label("command"),
                Duels.getConfiguration().getEnabledWorlds()
        ).setOnValueChange(it -> {
            // The whole edited list is handed over, replacing the previous enabled-world list
            // rather than merging with it.
            Duels.getConfiguration().setEnabledWorlds(it);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }
        ));

        // Each edit replaces the stored disabled-world list and queues a save.
        addComponent(view, new EditableStringList(
                SlotCompound.from(6, 2),
                createData(XMaterial.BOOK,
                           Translatable.key("editor.settings.plugin.worlds.blacklist.title"),
                           Translatable.key("editor.settings.plugin.worlds.blacklist.description")),
                label("command"),
                Duels.getConfiguration().getDisabledWorlds()
        ).setOnValueChange(it -> {
            // Same order as the enabled list: update memory first, then queue the save.
            Duels.getConfiguration().setDisabledWorlds(it);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }
        ));
    }
}
