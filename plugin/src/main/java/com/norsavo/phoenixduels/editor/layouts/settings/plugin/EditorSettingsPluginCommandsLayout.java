/*
 * Builds the editor page of on/off toggles for the plugin's commands, plus one toggle for whether
 * commands require a permission. Every command toggle sends its changes to one shared callback.
 * That callback finds the command by its alternative name, sets the matching enabled flag, queues
 * a configuration save, tells the viewer a reload is needed and sets a static flag. The flag makes
 * a reload warning appear on the command toggles. In the LITE edition, premium-only commands are
 * shown as locked gray teasers whose state cannot change.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.plugin;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.configurations.settings.CommandsConfiguration;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.function.BiConsumer;

import org.bukkit.Material;

public class EditorSettingsPluginCommandsLayout extends EditorFacade.EditorLayout {

    /**
     * Static, so one value is shared by every instance and every open view. Nothing in this class
     * sets it back to false, so once any command toggle changes, the reload warning stays active
     * for the rest of the process.
     */
    private static boolean RELOAD_REQUIRED = false;

    public EditorSettingsPluginCommandsLayout(EditorFacade.EditorLayout parent) {
        super("Editor > Settings > Commands", parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Finds the command by comparing the toggle's label name with each configured alternative
        // in turn. If two commands share an alternative, the earlier branch wins. If none matches,
        // no flag changes, but the save, message and reload flag below still happen.
        BiConsumer<String, Boolean> onValueChange = (command, state) -> {
            if (command.equals(getCommands().getDuelAlternative()))
                getCommands().setDuelEnabled(state);
            else if (command.equals(getCommands().getQueueAlternative()))
                getCommands().setQueueEnabled(state);
            else if (command.equals(getCommands().getLostItemsAlternative()))
                getCommands().setLostItemsEnabled(state);
            else if (command.equals(getCommands().getKitEditorAlternative()))
                getCommands().setKitEditorEnabled(state);
            else if (command.equals(getCommands().getStatsAlternative()))
                getCommands().setStatsEnabled(state);
            else if (command.equals(getCommands().getToggleDuelRequestAlternative()))
                getCommands().setToggleDuelRequestEnabled(state);
            else if (command.equals(getCommands().getDuelSettingsAlternative()))
                getCommands().setDuelSettingsEnabled(state);
            else if (command.equals(getCommands().getPartyAlternative()))
                getCommands().setPartyEnabled(state);
            else if (command.equals(getCommands().getSpectateAlternative()))
                getCommands().setSpectateEnabled(state);
            else if (command.equals(getCommands().getKillEffectsAlternative()))
                getCommands().setKillEffectsEnabled(state);
            else if (command.equals(getCommands().getMatchHistoryAlternative()))
                getCommands().setMatchHistoryEnabled(state);
            else if (command.equals(getCommands().getPingRangeAlternative()))
                getCommands().setPingRangeEnabled(state);
            else if (command.equals(getCommands().getTogglePartyRequestAlternative()))
                getCommands().setTogglePartyRequestEnabled(state);
            else if (command.equals(getCommands().getDuelMatchesAlternative()))
                getCommands().setDuelMatchesEnabled(state);
            else if (command.equals(getCommands().getTrimsAlternative()))
                getCommands().setTrimsEnabled(state);

            // The save is only queued; the command changes themselves need the reload announced on
            // the next line.
            PhoenixDuels.getLegacyInstance().getConfigurationWorker().queueSave();
            Translations.send(view.getViewer(), t("editor.messages.commands-reload-required"));
            RELOAD_REQUIRED = true;
        };

        // The x and y numbers are grid positions passed to SlotCompound.from. Row 2 holds seven
        // toggles at x 2 to 8. Row 3 is filled out of order in code but also covers x 2 to 8. Row
        // 4 holds trims at x 4 and the permission toggle at x 6.
        addComponent(view, prepareCommandComponent(2, 2, getCommands().getDuelAlternative(),
                getCommands().isDuelEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(3, 2, getCommands().getQueueAlternative(),
                getCommands().isQueueEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(4, 2, getCommands().getDuelSettingsAlternative(),
                getCommands().isDuelSettingsEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(5, 2, getCommands().getLostItemsAlternative(),
                getCommands().isLostItemsEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(6, 2, getCommands().getToggleDuelRequestAlternative(),
                getCommands().isToggleDuelRequestEnabled(), onValueChange));
        // Kit editor is one of the premium-gated commands. It goes through
        // preparePremiumCommandComponent, which falls back to a normal toggle outside LITE.
        addComponent(view, preparePremiumCommandComponent(7, 2, getCommands().getKitEditorAlternative(),
                getCommands().isKitEditorEnabled(), onValueChange, "kit-editor"));
        addComponent(view, prepareCommandComponent(8, 2, getCommands().getStatsAlternative(),
                getCommands().isStatsEnabled(), onValueChange));

        addComponent(view, prepareCommandComponent(4, 3, getCommands().getSpectateAlternative(),
                getCommands().isSpectateEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(6, 3, getCommands().getPartyAlternative(),
                getCommands().isPartyEnabled(), onValueChange));
        addComponent(view, preparePremiumCommandComponent(2, 3, getCommands().getKillEffectsAlternative(),
                getCommands().isKillEffectsEnabled(), onValueChange, "kill-effects"));
        addComponent(view, preparePremiumCommandComponent(3, 3, getCommands().getMatchHistoryAlternative(),
                getCommands().isMatchHistoryEnabled(), onValueChange, "match-history"));
        // In LITE the label shows the fixed name "pingrange" instead of the configured
        // alternative. The locked teaser never gets the change callback, so this name is never
        // matched against the configuration.
        addComponent(view, preparePremiumCommandComponent(7, 3,
                PremiumTeasers.isLite() ? "pingrange" : getCommands().getPingRangeAlternative(),
                getCommands().isPingRangeEnabled(), onValueChange, "ping-range"));
        addComponent(view, prepareCommandComponent(5, 3, getCommands().getTogglePartyRequestAlternative(),
                getCommands().isTogglePartyRequestEnabled(), onValueChange));
        addComponent(view, prepareCommandComponent(8, 3, getCommands().getDuelMatchesAlternative(),
                getCommands().isDuelMatchesEnabled(), onValueChange));

        addComponent(view, preparePremiumCommandComponent(4, 4, getCommands().getTrimsAlternative(),
                getCommands().isTrimsEnabled(), onValueChange, "armor-trims"));

        // The permission toggle is wired directly rather than through onValueChange. It saves the
        // value but sends no reload message and does not set RELOAD_REQUIRED.
        EditableBoolean requirePermission = new EditableBoolean(SlotCompound.from(6, 4),
                createData(Material.TRIPWIRE_HOOK,
                        Translatable.key("editor.settings.commands-require-permission.title"),
                        Translatable.key("editor.settings.commands-require-permission.description")),
                label("enabled"), getCommands().isRequiredPermission());
        requirePermission.setOnValueChange(value -> {
            getCommands().setRequiredPermission(value);
            PhoenixDuels.getLegacyInstance().getConfigurationWorker().queueSave();
        });
        addComponent(view, requirePermission);
    }

    /**
     * Looks the configuration up on every call instead of caching it. Callbacks therefore act on
     * whatever object Duels.getConfiguration() returns when the click happens.
     */
    private CommandsConfiguration getCommands() {
        return Duels.getConfiguration().getCommands();
    }

    /**
     * Outside LITE this returns exactly what prepareCommandComponent would. In LITE it builds a
     * separate, locked component, and featureKey only names the feature handed to
     * PremiumTeasers.tease.
     */
    private DisplayableComponent preparePremiumCommandComponent(int x, int y, String command,
                                                                boolean initialState,
                                                                BiConsumer<String, Boolean> onValueChange,
                                                                String featureKey) {
        if (!PremiumTeasers.isLite())
            return prepareCommandComponent(x, y, command, initialState, onValueChange);

        // The LITE variant uses gray dye and always starts at false, whatever the stored state is.
        // It has no change callback and no reload warning.
        EditableBoolean editable = new EditableBoolean(SlotCompound.from(x, y),
                createData(Material.GRAY_DYE, "Command /" + command,
                        "This option allows you to dynamically", "toggle certain commands used by the plugin."),
                label("enabled"), false);
        // The lock predicate ignores its argument and returns true, so the toggle stays locked at
        // all times.
        editable.setLocked(ignored -> true);
        PremiumTeasers.tease(editable, featureKey);
        return editable;
    }

    private DisplayableComponent prepareCommandComponent(int x, int y, String command, boolean initialState,
                                              BiConsumer<String, Boolean> onValueChange) {
        EditableBoolean editable = new EditableBoolean(SlotCompound.from(x, y),
                createData(Material.LIME_DYE, "Command /" + command,
                        "This option allows you to dynamically", "toggle certain commands used by the plugin."),
                label("enabled"), initialState);
        // The condition is passed as a supplier, so it reads the current value of the static flag,
        // not its value when this component was built.
        editable.addWarning(() -> RELOAD_REQUIRED, Translatable.key("editor.warnings.commands-reload-required"));
        // Captures command so the shared callback can tell which toggle fired.
        editable.setOnValueChange(value -> onValueChange.accept(command, value));
        return editable;
    }

}
