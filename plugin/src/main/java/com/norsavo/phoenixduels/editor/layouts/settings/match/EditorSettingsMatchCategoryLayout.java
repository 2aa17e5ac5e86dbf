/*
 * Builds the match settings screen, which mixes numeric, boolean, text and single-choice controls
 * with three buttons that open sub-layouts for match commands, custom nametags and match chat.
 * Every editable control is seeded from Duels.getConfiguration() when the screen is prepared.
 * Every change callback first calls the matching setter on that shared configuration object and
 * then asks the plugin's configuration worker to queue a save, so the save always follows the
 * in-memory update. The spectator engine selector is the only control whose options, initial value
 * and behaviour depend on the running edition. In the lite edition it is limited to the legacy
 * engine and locked.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.match;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListSingleOption;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.Arrays;
import java.util.Collections;

public class EditorSettingsMatchCategoryLayout extends EditorFacade.EditorLayout {

    public EditorSettingsMatchCategoryLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.match.title"), parent);
    }

    @Override
    public void onPrepare(ContainerView container) {

        // This is the default finishing time in seconds. The formatter passes the value and the
        // "second" label to Translations.plural for display, and POSITIVE_NUMBER is attached as a
        // modifier on the value.
        addComponent(container, new EditableNumber<>(
                SlotCompound.from(2, 2),
                createData(
                        XMaterial.SLIME_BALL,
                        Translatable.key("editor.settings.match.default-finishing-seconds.title"),
                        Translatable.key("editor.settings.match.default-finishing-seconds.description")
                ),
                Duels.getConfiguration().getMatchDefaultFinishingSeconds()
        )
                .setFormatter(value -> Translations.plural(label("second"), value))
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    // intValue() truncates any fractional input, so 10.8 seconds would be stored
                    // as 10. queueSave comes after the setter so the queued save sees the new
                    // value.
                    Duels.getConfiguration().setMatchDefaultFinishingSeconds(value.intValue());
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // The extended finishing time uses the same formatter, modifier and set-then-save pattern
        // as the default finishing time, but it writes a separate configuration field.
        addComponent(container, new EditableNumber<>(
                SlotCompound.from(3, 2),
                createData(
                        XMaterial.MAGMA_CREAM,
                        Translatable.key("editor.settings.match.extended-finishing-seconds.title"),
                        Translatable.key("editor.settings.match.extended-finishing-seconds.description")
                ),
                Duels.getConfiguration().getMatchExtendedFinishingSeconds()
        )
                .setFormatter(value -> Translations.plural(label("second"), value))
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setMatchExtendedFinishingSeconds(value.intValue());
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // The round cap is formatted with the "round" label instead of "second" and carries the
        // same POSITIVE_NUMBER modifier.
        addComponent(container, new EditableNumber<>(
                SlotCompound.from(4, 2),
                createData(
                        XMaterial.FIRE_CHARGE,
                        Translatable.key("editor.settings.match.maximum-allowed-rounds.title"),
                        Translatable.key("editor.settings.match.maximum-allowed-rounds.description")
                ),
                Duels.getConfiguration().getMatchMaximumAllowedRounds()
        )
                .setFormatter(value -> Translations.plural(label("round"), value))
                .addModifier(ObjectModifiers.POSITIVE_NUMBER)
                .setOnValueChange(value -> {
                    // This is converted to int like the other numeric settings, so 3.9 rounds
                    // would become 3.
                    Duels.getConfiguration().setMatchMaximumAllowedRounds(value.intValue());
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // Boolean toggles pass label("enabled") as their display label and start from the current
        // configuration flag.
        addComponent(container, new EditableBoolean(
                SlotCompound.from(5, 2),
                createData(
                        XMaterial.FIREWORK_ROCKET,
                        Translatable.key("editor.settings.match.launch-fireworks-for-winner.title"),
                        Translatable.key("editor.settings.match.launch-fireworks-for-winner.description")
                ),
                label("enabled"),
                Duels.getConfiguration().isMatchLaunchFireworksForWinner()
        )
                .setOnValueChange(value -> {
                    // The new boolean is written exactly as delivered, and nothing here checks it
                    // against other match settings.
                    Duels.getConfiguration().setMatchLaunchFireworksForWinner(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // This opens the commands sub-layout, whose child is created during each preparation with
        // this layout as its parent.
        addComponent(container, new NavigableComponent(
                SlotCompound.from(6, 2),
                createData(
                        XMaterial.STRING,
                        Translatable.key("editor.settings.match.commands.title"),
                        Translatable.key("editor.settings.match.commands.description")
                ),
                new EditorSettingsMatchCommandsLayout(this)
        ));

        addComponent(container, new EditableBoolean(
                SlotCompound.from(7, 2),
                createData(
                        XMaterial.CHEST,
                        Translatable.key("editor.settings.match.restore-inventory.title"),
                        Translatable.key("editor.settings.match.restore-inventory.description")
                ),
                label("enabled"),
                Duels.getConfiguration().isMatchRestoreLastInventory()
        )
                .setOnValueChange(value -> {
                    // The restore-inventory flag is saved through the same configuration worker as
                    // every other setting on this page.
                    Duels.getConfiguration().setMatchRestoreLastInventory(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // Custom nametags are edited in their own sub-layout, linked the same way as the commands
        // button.
        addComponent(container, new NavigableComponent(
                SlotCompound.from(8, 2),
                createData(
                        XMaterial.NAME_TAG,
                        Translatable.key("editor.settings.match.custom-nametags.title"),
                        Translatable.key("editor.settings.match.custom-nametags.description")
                ),
                new EditorSettingsMatchCustomNametagsLayout(this)
        ));

        // Slot (6, 3) puts the chat button between the rounds-system selector at (5, 3) and the
        // spectator engine selector at (7, 3).
        addComponent(container, new NavigableComponent(
                SlotCompound.from(6, 3),
                createData(
                        XMaterial.WRITABLE_BOOK,
                        Translatable.key("editor.settings.match.chat.title"),
                        Translatable.key("editor.settings.match.chat.description")
                ),
                new EditorSettingsMatchChatLayout(this)
        ));

        addComponent(container, new EditableBoolean(
                SlotCompound.from(4, 3),
                createData(
                        XMaterial.ENDER_CHEST,
                        Translatable.key("editor.settings.match.require-empty-inventory.title"),
                        Translatable.key("editor.settings.match.require-empty-inventory.description")
                ),
                label("enabled"),
                Duels.getConfiguration().isMatchRequireEmptyInventory()
        )
                .setOnValueChange(value -> {
                    // The require-empty-inventory flag sits at (4, 3), next to the rounds-system
                    // selector at (5, 3).
                    Duels.getConfiguration().setMatchRequireEmptyInventory(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // Offers every MatchRoundsFormat constant in declaration order, with the stored format as
        // the initial choice. Names are shown through StringUtil.humanize rather than translation
        // keys.
        addComponent(container, new EditableListSingleOption<>(
                SlotCompound.from(5, 3),
                createData(
                        XMaterial.PAPER,
                        Translatable.key("editor.settings.match.rounds-system.title"),
                        Translatable.key("editor.settings.match.rounds-system.description")
                ),
                Arrays.asList(SettingsConfiguration.MatchRoundsFormat.values()),
                Duels.getConfiguration().getMatchRoundsFormat()
        )
                .setItemFormatter(format -> Translatable.literal(StringUtil.humanize(format)))
                .setOnOptionChange(value -> {
                    // The chosen enum constant is stored directly, and then the configuration save
                    // is queued.
                    Duels.getConfiguration().setMatchRoundsFormat(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // The lite edition only offers the legacy spectator engine
        boolean spectatorEngineLocked = Duels.getEdition() == Edition.LITE;
        // The selector is built as a local variable rather than inline because the warnings and
        // lock are only added in the lite edition, and they are attached before addComponent
        // registers it. In the lite edition both the option list and the initial value are fixed
        // to LEGACY, so the stored engine is not even read. Other editions offer every
        // SpectatorEngineType value, starting from the stored one.
        EditableListSingleOption<SettingsConfiguration.SpectatorEngineType> engineSelector = new EditableListSingleOption<>(
                SlotCompound.from(7, 3),
                createData(
                        XMaterial.ENDER_EYE,
                        Translatable.key("editor.settings.match.spectator-engine.title"),
                        Translatable.key("editor.settings.match.spectator-engine.description")
                ),
                spectatorEngineLocked
                        ? Collections.singletonList(SettingsConfiguration.SpectatorEngineType.LEGACY)
                        : Arrays.asList(SettingsConfiguration.SpectatorEngineType.values()),
                spectatorEngineLocked
                        ? SettingsConfiguration.SpectatorEngineType.LEGACY
                        : Duels.getConfiguration().getMatchSpectatorEngine()
        );
        engineSelector.setItemFormatter(engine -> Translatable.literal(StringUtil.humanize(engine)))
                .setOnOptionChange(value -> {
                    // In the lite edition a selection event is dropped without touching the
                    // configuration, so the stored engine stays as it was and no save is queued.
                    if (spectatorEngineLocked) {
                        return;
                    }
                    Duels.getConfiguration().setMatchSpectatorEngine(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                });
        // Only the lite edition gets the two upgrade warnings and a lock predicate that always
        // returns true.
        if (spectatorEngineLocked) {
            engineSelector.addWarning(Translatable.key("plans.unlock-premium"));
            engineSelector.addWarning(Translatable.key("plans.upgrade-at"));
            engineSelector.setLocked(unused -> true);
        }
        addComponent(container, engineSelector);

        // The tablist scoping toggle sits next to the spectator tablist prefix text field at (3,
        // 3).
        addComponent(container, new EditableBoolean(
                SlotCompound.from(2, 3),
                createData(
                        XMaterial.PLAYER_HEAD,
                        Translatable.key("editor.settings.match.tablist-scoping.title"),
                        Translatable.key("editor.settings.match.tablist-scoping.description")
                ),
                label("enabled"),
                Duels.getConfiguration().isMatchTablistScopingEnabled()
        )
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setMatchTablistScopingEnabled(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // The prefix string is passed to the setter as the editor delivers it, with no modifier or
        // formatter applied in this layout.
        addComponent(container, new EditableString(
                SlotCompound.from(3, 3),
                createData(
                        XMaterial.NAME_TAG,
                        Translatable.key("editor.settings.match.spectator-tablist-prefix.title"),
                        Translatable.key("editor.settings.match.spectator-tablist-prefix.description")
                ),
                Duels.getConfiguration().getMatchSpectatorTablistPrefix()
        )
                .setOnValueChange(prefix -> {
                    Duels.getConfiguration().setMatchSpectatorTablistPrefix(prefix);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // The same-IP ranked toggle is stored and saved like the other booleans.
        addComponent(container, new EditableBoolean(
                SlotCompound.from(8, 3),
                createData(
                        XMaterial.GUNPOWDER,
                        Translatable.key("editor.settings.match.prevent-same-ip-ranked.title"),
                        Translatable.key("editor.settings.match.prevent-same-ip-ranked.description")
                ),
                label("enabled"),
                Duels.getConfiguration().isMatchPreventSameIpRanked()
        )
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setMatchPreventSameIpRanked(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // The toggles at y = 4 start here, and each follows the same seed, set and queueSave
        // pattern.
        addComponent(container, new EditableBoolean(
                SlotCompound.from(2, 4),
                createData(
                        XMaterial.LEATHER_BOOTS,
                        Translatable.key("editor.settings.match.sneak-to-ready.title"),
                        Translatable.key("editor.settings.match.sneak-to-ready.description")
                ),
                label("enabled"),
                Duels.getConfiguration().isMatchSneakToReadyEnabled()
        )
                .setOnValueChange(value -> {
                    // The sneak-to-ready flag is written first and saved afterwards.
                    Duels.getConfiguration().setMatchSneakToReadyEnabled(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        addComponent(container, new EditableBoolean(
                SlotCompound.from(3, 4),
                createData(
                        XMaterial.NETHER_STAR,
                        Translatable.key("editor.settings.match.prevent-party-queueing.title"),
                        Translatable.key("editor.settings.match.prevent-party-queueing.description")
                ),
                label("enabled"),
                Duels.getConfiguration().isMatchPreventPartyQueueing()
        )
                .setOnValueChange(value -> {
                    // The party queueing flag follows the same write-then-save order.
                    Duels.getConfiguration().setMatchPreventPartyQueueing(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        addComponent(container, new EditableBoolean(
                SlotCompound.from(4, 4),
                createData(
                        XMaterial.MAGMA_BLOCK,
                        Translatable.key("editor.settings.match.floor-kill.title"),
                        Translatable.key("editor.settings.match.floor-kill.description")
                ),
                label("enabled"),
                Duels.getConfiguration().isMatchFloorKillEnabled()
        )
                .setOnValueChange(value -> {
                    // This is the last control on the page, and like every other callback here its
                    // setter runs before the save is queued.
                    Duels.getConfiguration().setMatchFloorKillEnabled(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));
    }

}
