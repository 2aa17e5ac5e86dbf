/*
 * Builds the match chat settings sub-screen reached from the match settings page: an on/off
 * toggle, a chat scope selector and a chat format text field. Each control reads its starting
 * value from the shared configuration when the screen is prepared. Each writes changes back
 * through the matching setter before queueing a save on the configuration worker.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.match;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListSingleOption;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.Arrays;

public class EditorSettingsMatchChatLayout extends EditorFacade.EditorLayout {

    public EditorSettingsMatchChatLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.match.chat"), parent);
    }

    @Override
    public void onPrepare(ContainerView container) {
        // The icon is picked once from the chat flag at preparation time: lime dye when enabled
        // and gray dye when disabled. The change callback below updates only the configuration,
        // not this icon.
        addComponent(container, new EditableBoolean(
                SlotCompound.from(4, 2),
                createData(
                        Duels.getConfiguration().isMatchChatEnabled()
                                ? XMaterial.LIME_DYE
                                : XMaterial.GRAY_DYE,
                        Translatable.key("editor.settings.match.chat.status.title"),
                        Translatable.key("editor.settings.match.chat.status.description")
                ),
                label("enabled"),
                Duels.getConfiguration().isMatchChatEnabled()
        )
                .setOnValueChange(value -> {
                    // The flag is written first and the save queued afterwards, so the save
                    // includes the new flag.
                    Duels.getConfiguration().setMatchChatEnabled(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));
        // Lists every MatchChatScope constant in declaration order with the stored scope
        // preselected, and StringUtil.humanize turns each constant into its displayed label.
        addComponent(container, new EditableListSingleOption<>(
                SlotCompound.from(5, 2),
                createData(
                        XMaterial.PAPER,
                        Translatable.key("editor.settings.match.chat.scope.title"),
                        Translatable.key("editor.settings.match.chat.scope.description")
                ),
                Arrays.asList(SettingsConfiguration.MatchChatScope.values()),
                Duels.getConfiguration().getMatchChatScope()
        )
                .setItemFormatter(scope -> Translatable.literal(StringUtil.humanize(scope)))
                .setOnOptionChange(value -> {
                    // The chosen scope replaces the stored one directly, and no validation happens
                    // in this layout.
                    Duels.getConfiguration().setMatchChatScope(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));
        // The edited text goes to setMatchChatFormat unchanged, with no formatter or modifier
        // attached here.
        addComponent(container, new EditableString(
                SlotCompound.from(6, 2),
                createData(
                        XMaterial.NAME_TAG,
                        Translatable.key("editor.settings.match.chat.format.title"),
                        Translatable.key("editor.settings.match.chat.format.description")
                ),
                Duels.getConfiguration().getMatchChatFormat()
        )
                .setOnValueChange(prefix -> {
                    // This uses the same set-then-save order as the other two controls on this
                    // screen.
                    Duels.getConfiguration().setMatchChatFormat(prefix);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));
    }
}
