/*
 * Builds the match-commands editor page with three controls in row 2. The first is a single-choice
 * selector over every CommandsMode value; the other two edit the whitelist and blacklist of
 * command strings. Each control starts from the current main configuration. Each change writes
 * back through the matching setter and then queues a save on the configuration worker.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.match;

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

public class EditorSettingsMatchCommandsLayout extends EditorFacade.EditorLayout {

    public EditorSettingsMatchCommandsLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.match.commands"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Options are CommandsMode.values() in declaration order, with the stored mode
        // preselected. Each option is displayed through StringUtil.humanize and wrapped as a
        // literal, so mode names are not looked up as translation keys.
        addComponent(view, new EditableListSingleOption<>(
                SlotCompound.from(4, 2),
                createData(XMaterial.COMPARATOR,
                           Translatable.key("editor.settings.match.commands.type.title"),
                           Translatable.key("editor.settings.match.commands.type.description")),
                Arrays.asList(SettingsConfiguration.CommandsMode.values()),
                Duels.getConfiguration().getMatchCommandsMode()
        ).setItemFormatter(it -> Translatable.literal(StringUtil.humanize(it)))
                .setOnOptionChange(it -> {
                    // The setter runs before the save is queued, so the new mode is already in the
                    // configuration when the save is scheduled.
                    Duels.getConfiguration().setMatchCommandsMode(it);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                })
        );

        // The whitelist and blacklist editors differ only in slot, title keys and their
        // getter/setter pair. Both use the "command" label and are edited independently of each
        // other.
        addComponent(view, new EditableStringList(
                SlotCompound.from(5, 2),
                createData(XMaterial.BOOK,
                           Translatable.key("editor.settings.match.commands.whitelist.title"),
                           Translatable.key("editor.settings.match.commands.whitelist.description")),
                label("command"),
                Duels.getConfiguration().getMatchWhitelistCommands()
        ).setOnValueChange(it -> {
            Duels.getConfiguration().setMatchWhitelistCommands(it);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        }));

        addComponent(view, new EditableStringList(
                SlotCompound.from(6, 2),
                createData(XMaterial.BOOK,
                           Translatable.key("editor.settings.match.commands.blacklist.title"),
                           Translatable.key("editor.settings.match.commands.blacklist.description")),
                label("command"),
                Duels.getConfiguration().getMatchBlacklistCommands()
        ).setOnValueChange(it -> {
            // The blacklist is handled like the whitelist: the edited value goes straight to its
            // setter, then a save is queued.
            Duels.getConfiguration().setMatchBlacklistCommands(it);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        }));
    }
}
