/*
 * Builds the plugin-settings page of the editor as six entries in row 2, at x 2, 3, 4, 6, 7 and 8.
 * Three entries open sub-layouts: commands, replay and worlds. The other three edit values in
 * place: the leaderboard fetch interval, memory-for-performance and the Discord match log. Edits
 * to the main configuration call a Duels configuration setter and then queue a save on the
 * configuration worker. The Discord toggle instead reaches the separate Discord configuration by
 * reflection and queues that file's own worker through the files worker. Replay and Discord are
 * shown in every edition, but outside the premium edition they carry two upgrade warnings and are
 * locked.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.plugin;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.PremiumEditorKeys;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.ConfigurationFile;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.registry.EditorRegistry;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

/**
 * Every child layout created in onPrepare receives this instance as its parent.
 */
public class EditorSettingsPluginCategoryLayout extends EditorFacade.EditorLayout {
    public EditorSettingsPluginCategoryLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.plugin.title"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new NavigableComponent(
                SlotCompound.from(2, 2),
                createData(XMaterial.PRISMARINE_SHARD,
                           Translatable.key("editor.settings.plugin.commands.title"),
                           Translatable.key("editor.settings.plugin.commands.description")),
                new EditorSettingsPluginCommandsLayout(this)
        ));

        // The number is seeded from the current interval and carries the GREATHER_THEN(20)
        // modifier. Each change writes the new interval to the configuration and then queues a
        // save.
        addComponent(view, new EditableNumber(
                SlotCompound.from(3, 2),
                createData(XMaterial.DIAMOND,
                        Translatable.key("editor.settings.plugin.leaderboard.title"),
                        Translatable.key("editor.settings.plugin.leaderboard.description")),
                label("value"),
                Duels.getConfiguration().getLeaderboardFetchInterval()
        ).addModifier(ObjectModifiers.GREATHER_THEN(20))
                .setOnValueChange(it -> {
                    Duels.getConfiguration().setLeaderboardFetchInterval(it);
                    PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
                }));

        // Replay settings: locked outside the premium edition. The destination is looked up
        // in the editor registry, falling back to the dummy layout when none is registered.
        boolean replayLocked = Duels.getEdition() != Edition.PREMIUM;
        // When locked, the registry is never queried, so a premium-only layout is not requested in
        // other editions. When unlocked, the lookup can still return null, and the component below
        // then falls back to the dummy layout.
        EditorFacade.EditorLayout replayDestination = replayLocked
                ? new EditorMainLayout.DummyLayout(this)
                : EditorRegistry.get(PremiumEditorKeys.SETTINGS_REPLAY, this);
        // The destination is the registry result when it is non-null and the dummy layout
        // otherwise. Either way the component always has a layout to open.
        NavigableComponent replayComponent = new NavigableComponent(
                SlotCompound.from(4, 2),
                createData(XMaterial.ITEM_FRAME,
                           Translatable.key("editor.settings.plugin.replay.title"),
                           Translatable.key("editor.settings.plugin.replay.description")),
                replayDestination != null ? replayDestination : new EditorMainLayout.DummyLayout(this)
        );
        if (replayLocked) {
            // Both warnings take a supplier that always returns true, so they are shown whatever
            // the state. The lock predicate also ignores its argument, so the entry stays locked
            // for the whole life of this view.
            replayComponent.addWarning(() -> true, Translatable.key("plans.unlock-premium"));
            replayComponent.addWarning(() -> true, Translatable.key("plans.upgrade-at"));
            replayComponent.setLocked(it -> true);
        }
        addComponent(view, replayComponent);

        // Discord match log toggle: visible in all editions, locked outside the premium edition.
        boolean discordLocked = Duels.getEdition() != Edition.PREMIUM;
        // The short-circuit stops the reflective read from running when locked, so a locked toggle
        // always starts as false with a gray dye. The icon is chosen once here from this starting
        // value.
        boolean discordEnabled = !discordLocked && isDiscordMatchLogEnabled();
        EditableBoolean discordComponent = new EditableBoolean(
                SlotCompound.from(8, 2),
                createData(discordEnabled ? XMaterial.LIME_DYE : XMaterial.GRAY_DYE,
                           Translatable.key("editor.settings.plugin.discord-match-log.title"),
                           Translatable.key("editor.settings.plugin.discord-match-log.description")),
                label("enabled"),
                discordEnabled
        );
        // The locked check is repeated inside the handler, so a change that still reaches it in a
        // non-premium edition writes nothing.
        discordComponent.setOnValueChange(it -> {
            if (discordLocked) return;
            setDiscordMatchLogEnabled(it);
        });
        if (discordLocked) {
            discordComponent.addWarning(Translatable.key("plans.unlock-premium"));
            discordComponent.addWarning(Translatable.key("plans.upgrade-at"));
            discordComponent.setLocked(it -> true);
        }
        addComponent(view, discordComponent);

        addComponent(view, new NavigableComponent(
                SlotCompound.from(6, 2),
                createData(XMaterial.OAK_SAPLING,
                           Translatable.key("editor.settings.plugin.worlds.title"),
                           Translatable.key("editor.settings.plugin.worlds.description")),
                new EditorSettingsPluginWorldsLayout(this)
        ));

        // The toggle starts from the stored memory-for-performance flag. Each change sets the flag
        // first and then queues the save, so the save is queued after the new value is in memory.
        addComponent(view, new EditableBoolean(
                SlotCompound.from(7, 2),
                createData(XMaterial.NETHER_STAR,
                           Translatable.key("editor.settings.plugin.performance.title"),
                           Translatable.key("editor.settings.plugin.performance.description")),
                label("enabled"),
                Duels.getConfiguration().isUseMemoryForPerformance()
        ).setOnValueChange(it -> {
            Duels.getConfiguration().setUseMemoryForPerformance(it);
            PhoenixDuels.getInstance().getConfigurationWorker().queueSave();
        }));
    }

    /**
     * Reads getMatchResult().isEnabled() by name on the runtime class of the Discord
     * configuration. A reflective failure, a null configuration, a null section or a null Boolean
     * that fails to unbox all return false, so the page still builds with the toggle off.
     */
    private static boolean isDiscordMatchLogEnabled() {
        // The match result section is accessed through reflection.
        try {
            Object discordConfig = Duels.getDiscordConfiguration();
            Object matchResult = discordConfig.getClass().getMethod("getMatchResult").invoke(discordConfig);
            return (boolean) matchResult.getClass().getMethod("isEnabled").invoke(matchResult);
        } catch (ReflectiveOperationException | NullPointerException ignored) {
            return false;
        }
    }

    /**
     * Follows the same path as the read but calls setEnabled(boolean). On success it queues a save
     * of the Discord configuration's own worker through the files worker, not the main
     * configuration worker. Failures are logged as a warning and not rethrown.
     */
    private static void setDiscordMatchLogEnabled(boolean value) {
        try {
            ConfigurationFile discordConfig = Duels.getDiscordConfiguration();
            Object matchResult = discordConfig.getClass().getMethod("getMatchResult").invoke(discordConfig);
            matchResult.getClass().getMethod("setEnabled", boolean.class).invoke(matchResult, value);
            PhoenixDuels.getInstance().getFilesWorker().queueSave(discordConfig.getWorker());
        } catch (ReflectiveOperationException | NullPointerException e) {
            PhoenixDuels.getInstance().getLogger().warn("Failed to update discord match-log setting", e);
        }
    }
}
