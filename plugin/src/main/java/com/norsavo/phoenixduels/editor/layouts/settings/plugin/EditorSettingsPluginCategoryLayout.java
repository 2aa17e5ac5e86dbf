/*
 * Builds the plugin-settings category page. It holds navigation tiles for the commands, worlds and
 * Bedrock sub-pages, and inline editors for the leaderboard interval, memory performance, join
 * reminder and language. Two gated entries cover replay settings and the Discord match log. Plain
 * settings write to Duels.getConfiguration() and queue a save; the Discord toggle writes only to
 * the premium module, and a language change also switches the active translation. Gated entries
 * are still shown, but they are locked and teased when the edition or the module doesn't allow
 * them.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.plugin;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.PremiumEditorKeys;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixduels.internal.PremiumModule;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListSingleOption;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.registry.EditorRegistry;
import com.norsavo.phoenixduels.sdk.api.locales.Language;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.Arrays;

import org.bukkit.Material;

public class EditorSettingsPluginCategoryLayout extends EditorFacade.EditorLayout {
    public EditorSettingsPluginCategoryLayout(EditorFacade.EditorLayout backTo) {
        super(Translatable.key("editor.titles.settings.plugin.title"), backTo);
    }

    @Override
    public void onPrepare(ContainerView containerView) {
        addComponent(containerView, new NavigableComponent(SlotCompound.from(2, 2),
                createData(Material.PRISMARINE_SHARD,
                        Translatable.key("editor.settings.plugin.commands.title"),
                        Translatable.key("editor.settings.plugin.commands.description")),
                new EditorSettingsPluginCommandsLayout(this)));

        addComponent(containerView, new EditableNumber<>(SlotCompound.from(3, 2),
                createData(Material.DIAMOND,
                        Translatable.key("editor.settings.plugin.leaderboard.title"),
                        Translatable.key("editor.settings.plugin.leaderboard.description")),
                label("value"), Duels.getConfiguration().getLeaderboardFetchInterval())
                .addModifier(ObjectModifiers.GREATHER_THEN(20))
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setLeaderboardFetchInterval(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // Every edition other than PREMIUM counts as locked. In that case the tile targets a
        // DummyLayout and the registry is never queried.
        boolean locked = Duels.getEdition() != Edition.PREMIUM;
        EditorFacade.EditorLayout destination = locked
                ? new EditorMainLayout.DummyLayout(this)
                : EditorRegistry.get(PremiumEditorKeys.SETTINGS_REPLAY, this);

        // The registry lookup is checked for null, which can happen even on the premium edition. A
        // null result falls back to a DummyLayout, so the tile always has a destination.
        NavigableComponent replayComponent = new NavigableComponent(SlotCompound.from(4, 2),
                createData(Material.ITEM_FRAME,
                        Translatable.key("editor.settings.plugin.replay.title"),
                        Translatable.key("editor.settings.plugin.replay.description")),
                destination != null ? destination : new EditorMainLayout.DummyLayout(this));

        // Only the edition check locks the tile. A premium edition whose registry lookup returned
        // null leaves the tile unlocked and pointing at the dummy layout.
        if (locked) {
            replayComponent.setLocked(__ -> true);
            PremiumTeasers.tease(replayComponent, "replays");
        }

        addComponent(containerView, replayComponent);

        {
            PremiumModule premium = Duels.getPremiumModule();
            // The Discord entry is gated on whether the premium module exists, not on the edition
            // as the replay tile is.
            boolean discordLocked = premium == null;
            // The short-circuit keeps isDiscordMatchLogEnabled from being called on a null module;
            // when the module is missing, the toggle shows false.
            boolean enabled = !discordLocked && premium.isDiscordMatchLogEnabled();
            // The dye colour is chosen once from the starting value, lime when enabled and gray
            // otherwise. The change callback below does not update it.
            EditableBoolean discordConfig = new EditableBoolean(
                    SlotCompound.from(8, 2),
                    createData(enabled ? Material.LIME_DYE : Material.GRAY_DYE,
                            Translatable.key("editor.settings.plugin.discord-match-log.title"),
                            Translatable.key("editor.settings.plugin.discord-match-log.description")),
                    label("enabled"), enabled);

            discordConfig.setOnValueChange(value -> {
                // This guard keeps the null module from being used if a change still gets through
                // the lock. Unlike the other toggles, nothing here queues a configuration save.
                if (discordLocked) {
                    return;
                }
                premium.setDiscordMatchLogEnabled(value);
            });

            if (discordLocked) {
                discordConfig.setLocked(__ -> true);
                PremiumTeasers.tease(discordConfig, "discord-match-log");
            }
            addComponent(containerView, discordConfig);
        }

        addComponent(containerView, new NavigableComponent(SlotCompound.from(6, 2),
                createData(Material.OAK_SAPLING,
                        Translatable.key("editor.settings.plugin.worlds.title"),
                        Translatable.key("editor.settings.plugin.worlds.description")),
                new EditorSettingsPluginWorldsLayout(this)));
        addComponent(containerView, new EditableBoolean(SlotCompound.from(7, 2),
                createData(Material.NETHER_STAR,
                        Translatable.key("editor.settings.plugin.performance.title"),
                        Translatable.key("editor.settings.plugin.performance.description")),
                label("enabled"), Duels.getConfiguration().isUseMemoryForPerformance())
                .setOnValueChange((value) -> {
                    Duels.getConfiguration().setUseMemoryForPerformance(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));
        addComponent(containerView, new EditableBoolean(SlotCompound.from(4, 3),
                createData(Material.BELL,
                        Translatable.key("editor.settings.plugin.join-reminder.title"),
                        Translatable.key("editor.settings.plugin.join-reminder.description")),
                label("enabled"), Duels.getConfiguration().isJoinReminder())
                .setOnValueChange(value -> {
                    Duels.getConfiguration().setJoinReminder(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));
        addComponent(containerView, new NavigableComponent(SlotCompound.from(6, 3),
                createData(Material.BEDROCK,
                        Translatable.key("editor.settings.plugin.bedrock.title"),
                        Translatable.key("editor.settings.plugin.bedrock.description")),
                new EditorSettingsPluginBedrockLayout(this)));
        // Options are every Language value. The selection predicate checks whether the translation
        // provider has a translation for that language's locale.
        addComponent(containerView, new EditableListSingleOption<>(SlotCompound.from(5, 2),
                createData(Material.BOOK,
                        Translatable.key("editor.settings.plugin.language.title"),
                        Translatable.key("editor.settings.plugin.language.description")),
                Arrays.asList(Language.values()), Duels.getConfiguration().getLanguage())
                .setItemFormatter(language -> Translatable.literal(language.getLocalName()))
                .setItemSelection(language -> Translations.getProvider().hasTranslation(language.toLocale()))
                .setOnOptionChange(value -> {
                    // The configuration is changed and its save is queued before the translation
                    // switch. If changeTranslation throws, the new language is still saved while
                    // the viewer sees the error and the inventory closes.
                    Duels.getConfiguration().setLanguage(value);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                    try {
                        Translations.getProvider().changeTranslation(value.toLocale());
                        // The open view is redrawn only after the translation switch succeeds.
                        containerView.updateView();
                    } catch (Exception e) {
                        Translations.error(containerView.getViewer(), e);
                        containerView.getViewer().closeInventory();
                    }
                }));
    }
}
