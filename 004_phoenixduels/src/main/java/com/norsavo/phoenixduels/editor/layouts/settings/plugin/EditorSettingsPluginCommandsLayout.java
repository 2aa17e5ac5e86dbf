/*
 * Builds an editor page with eleven boolean toggles, one per plugin command, each titled with the
 * command's configured alternative name. All toggles share one change handler. The handler works
 * out which command was toggled by comparing the alternative string against each command's current
 * alternative. It then sets that command's enabled flag, queues a configuration save and tells the
 * viewer to restart. A static flag records that a change happened, and every toggle's warning
 * reads it.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.plugin;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.configurations.settings.CommandsConfiguration;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import java.util.function.BiConsumer;

public class EditorSettingsPluginCommandsLayout extends EditorFacade.EditorLayout {
    /**
     * Static, so it is shared by all instances and viewers and outlives any single page. It is set
     * only inside the change handler below.
     */
    private static boolean RESTART_SERVER = false;

    public EditorSettingsPluginCommandsLayout(EditorFacade.EditorLayout parent) {
        super("Editor > Settings > Commands", parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        BiConsumer<String, Boolean> onValueChange = (alternative, value) -> {
            // The first command whose alternative equals the toggled string wins. For example, the
            // toggle built from getStatsAlternative() passes ten failed comparisons and then calls
            // setStatsEnabled. If no comparison matches, no flag changes, but the save, message
            // and flag update below still run.
            if (alternative.equals(getCommands().getDuelAlternative()))
                getCommands().setDuelEnabled(value);
            else if (alternative.equals(getCommands().getToggleDuelRequestAlternative()))
                getCommands().setToggleDuelRequestEnabled(value);
            else if (alternative.equals(getCommands().getDuelSettingsAlternative()))
                getCommands().setDuelSettingsEnabled(value);
            else if (alternative.equals(getCommands().getPartyAlternative()))
                getCommands().setPartyEnabled(value);
            else if (alternative.equals(getCommands().getSpectateAlternative()))
                getCommands().setSpectateEnabled(value);
            else if (alternative.equals(getCommands().getKillEffectsAlternative()))
                getCommands().setKillEffectsEnabled(value);
            else if (alternative.equals(getCommands().getMatchHistoryAlternative()))
                getCommands().setMatchHistoryEnabled(value);
            else if (alternative.equals(getCommands().getQueueAlternative()))
                getCommands().setQueueEnabled(value);
            else if (alternative.equals(getCommands().getLostItemsAlternative()))
                getCommands().setLostItemsEnabled(value);
            else if (alternative.equals(getCommands().getKitEditorAlternative()))
                getCommands().setKitEditorEnabled(value);
            else if (alternative.equals(getCommands().getStatsAlternative()))
                getCommands().setStatsEnabled(value);

            // The save, the chat warning and the flag update run on every toggle, including one
            // that matched no command.
            PhoenixDuels.getLegacyInstance().getConfigurationWorker().queueSave();
            view.getViewer().sendMessage("§e§lWARNING: §eRestart the server to apply changes.");
            // Once this is true, every warning supplier built by prepareCommandComponent returns
            // true from then on.
            RESTART_SERVER = true;
        };

        // Row 2 holds seven toggles at x 2 to 8, and row 3 holds four at x 2, 3, 4 and 6. Each
        // toggle is seeded from the matching is...Enabled getter.
        addComponent(view, prepareCommandComponent(2, 2, getCommands().getDuelAlternative(), getCommands().isDuelEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(3, 2, getCommands().getQueueAlternative(), getCommands().isQueueEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(4, 2, getCommands().getDuelSettingsAlternative(), getCommands().isDuelSettingsEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(5, 2, getCommands().getLostItemsAlternative(), getCommands().isLostItemsEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(6, 2, getCommands().getToggleDuelRequestAlternative(), getCommands().isToggleDuelRequestEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(7, 2, getCommands().getKitEditorAlternative(), getCommands().isKitEditorEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(8, 2, getCommands().getStatsAlternative(), getCommands().isStatsEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(4, 3, getCommands().getSpectateAlternative(), getCommands().isSpectateEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(6, 3, getCommands().getPartyAlternative(), getCommands().isPartyEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(2, 3, getCommands().getKillEffectsAlternative(), getCommands().isKillEffectsEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(3, 3, getCommands().getMatchHistoryAlternative(), getCommands().isMatchHistoryEnabled(), onValueChange));
    }

    /**
     * Re-reads the commands section on each call, so the handler compares against the live
     * configuration rather than a copy taken when the page was built.
     */
    private CommandsConfiguration getCommands() {
        return Duels.getConfiguration().getCommands();
    }

    /**
     * The alternative is captured per component and handed back to the shared handler, which is
     * how one handler serves every toggle. For example, an alternative of "stats" produces the
     * title "Command /stats".
     */
    private DisplayableComponent prepareCommandComponent(int x, int y, String alternative, boolean value, BiConsumer<String, Boolean> onValueChange) {
        EditableBoolean component = new EditableBoolean(
                SlotCompound.from(x, y),
                createData(XMaterial.LIME_DYE, "Command /" + alternative, "This option allows you to dynamically", "toggle certain commands used by the plugin."),
                label("enabled"),
                value
        );
        // The supplier reads the static flag each time it is evaluated, not once at creation, so
        // toggles built before any change still show the warning after one.
        component.addWarning(() -> RESTART_SERVER, "Restart the server to apply changes.");
        component.setOnValueChange(it -> onValueChange.accept(alternative, it));
        return component;
    }
}
