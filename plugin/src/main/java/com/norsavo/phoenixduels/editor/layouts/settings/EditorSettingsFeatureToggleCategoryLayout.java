/*
 * Builds a settings screen of five boolean toggles placed in row 2, columns 3 to 7, each bound to
 * one flag of the global feature toggles. Every toggle starts from the flag's current value. On
 * change, it writes the new value through the matching setter and queues a save of the feature
 * toggles' worker on the plugin's files worker, so persistence goes through that queue and not a
 * direct write. Titles and descriptions are translation keys, and every toggle uses the "disabled"
 * label because each flag it edits is a disable flag.
 */
package com.norsavo.phoenixduels.editor.layouts.settings;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

/**
 * The screen title is resolved from a translation key; the previous layout is passed to the
 * superclass.
 */
public class EditorSettingsFeatureToggleCategoryLayout extends EditorFacade.EditorLayout {
    public EditorSettingsFeatureToggleCategoryLayout(EditorFacade.EditorLayout previousLayout) {
        super(Translatable.key("editor.titles.settings.feature-toggling.title"), previousLayout);
    }

    /**
     * The slot positions are fixed. Adding a sixth toggle needs a free slot, such as the empty (2,
     * 2), because columns 3 to 7 of row 2 are taken.
     */
    @Override
    public void onPrepare(ContainerView component) {
        // Slot 2, 2 is left empty

        // Disable player freeze
        addComponent(component, new EditableBoolean(SlotCompound.from(3, 2),
                createData(ItemBuilder.of(XMaterial.IRON_BOOTS).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.settings.feature-toggling.player-freeze.title"),
                        Translatable.key("editor.settings.feature-toggling.player-freeze.description")),
                label("disabled"),
                Duels.getFeatureToggles().isDisablePlayerFreeze())
                .setOnValueChange((value) -> {
                    // The flag is changed in memory first, so the save queued on the next line
                    // writes the new value.
                    Duels.getFeatureToggles().setDisablePlayerFreeze(value);
                    // Each change queues another save of the same worker; nothing here batches or
                    // skips repeated toggling.
                    PhoenixDuels.getInstance().getFilesWorker().queueSave(Duels.getFeatureToggles().getWorker());
                })
        );

        // Disable leather armor coloring
        addComponent(component, new EditableBoolean(SlotCompound.from(4, 2),
                createData(ItemBuilder.of(XMaterial.LEATHER_CHESTPLATE).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.settings.feature-toggling.armor-coloring.title"),
                        Translatable.key("editor.settings.feature-toggling.armor-coloring.description")),
                label("disabled"),
                Duels.getFeatureToggles().isDisableLeatherArmorColoring())
                .setOnValueChange((value) -> {
                    // Same pattern as the player-freeze toggle; the chestplate icon also gets
                    // Constants.ITEM_FLAGS.
                    Duels.getFeatureToggles().setDisableLeatherArmorColoring(value);
                    PhoenixDuels.getInstance().getFilesWorker().queueSave(Duels.getFeatureToggles().getWorker());
                })
        );

        // Disable vanilla stat tracking
        addComponent(component, new EditableBoolean(SlotCompound.from(5, 2),
                createData(ItemBuilder.of(XMaterial.GOLDEN_SWORD).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.settings.feature-toggling.vanilla-stat-tracking.title"),
                        Translatable.key("editor.settings.feature-toggling.vanilla-stat-tracking.description")),
                label("disabled"),
                Duels.getFeatureToggles().isDisableVanillaStatTracking())
                .setOnValueChange((value) -> {
                    // Same pattern; like the boots and chestplate icons, the sword icon is built
                    // with ItemBuilder to add Constants.ITEM_FLAGS.
                    Duels.getFeatureToggles().setDisableVanillaStatTracking(value);
                    PhoenixDuels.getInstance().getFilesWorker().queueSave(Duels.getFeatureToggles().getWorker());
                })
        );

        // Disable invitations while in a match
        addComponent(component, new EditableBoolean(SlotCompound.from(6, 2),
                createData(XMaterial.OAK_SIGN,
                        Translatable.key("editor.settings.feature-toggling.invitations-in-match.title"),
                        Translatable.key("editor.settings.feature-toggling.invitations-in-match.description")),
                label("disabled"),
                Duels.getFeatureToggles().isDisableInvitationsInMatch())
                .setOnValueChange((value) -> {
                    // The sign icon is passed as a plain material, so no item flags are added to
                    // it.
                    Duels.getFeatureToggles().setDisableInvitationsInMatch(value);
                    PhoenixDuels.getInstance().getFilesWorker().queueSave(Duels.getFeatureToggles().getWorker());
                })
        );

        // Disable arena knockback
        addComponent(component, new EditableBoolean(SlotCompound.from(7, 2),
                createData(XMaterial.BARRIER,
                        Translatable.key("editor.settings.feature-toggling.arena-knockback.title"),
                        Translatable.key("editor.settings.feature-toggling.arena-knockback.description")),
                label("disabled"),
                Duels.getFeatureToggles().isDisableArenaKnockback())
                .setOnValueChange((value) -> {
                    // Like the sign, the barrier icon is a plain material; the setter and queued
                    // save follow the same order as the other toggles.
                    Duels.getFeatureToggles().setDisableArenaKnockback(value);
                    PhoenixDuels.getInstance().getFilesWorker().queueSave(Duels.getFeatureToggles().getWorker());
                })
        );
    }
}
