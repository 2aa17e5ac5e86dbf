/*
 * Builds the screen that edits the five numeric elo ranking values: minimum, maximum and default
 * rating, k-factor and tolerance. Each EditableNumber is seeded from the current value on the
 * ranking object returned by Duels.getEloRanking(). Its change callback writes the new value back
 * to that object and then queues the ranking's own worker for saving through the plugin's files
 * worker. All five controls share that ranking object, so a change made through one is visible to
 * any later read through the others.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.elo;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

public class EditorSettingsEloLayout extends EditorFacade.EditorLayout {

    public EditorSettingsEloLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.elo.title"), parent);
    }

    @Override
    public void onPrepare(ContainerView container) {
        // The starting value is read only at preparation time, from the live ranking object.
        addComponent(container, new EditableNumber<>(
                SlotCompound.from(2, 2),
                createData(
                        XMaterial.COAL,
                        Translatable.key("editor.settings.elo.min-rating.title"),
                        Translatable.key("editor.settings.elo.min-rating.description")
                ),
                Duels.getEloRanking().getMinRating()
        ).setOnValueChange(value -> {
            // intValue() drops any fractional part the editor delivers, so 1200.9 would be stored
            // as 1200. The setter runs before queueSave so the queued save sees the updated value.
            Duels.getEloRanking().setMinRating(value.intValue());
            PhoenixDuels.getInstance().getFilesWorker().queueSave(Duels.getEloRanking().getWorker());
        }));
        addComponent(container, new EditableNumber<>(
                SlotCompound.from(3, 2),
                createData(
                        XMaterial.DIAMOND,
                        Translatable.key("editor.settings.elo.max-rating.title"),
                        Translatable.key("editor.settings.elo.max-rating.description")
                ),
                Duels.getEloRanking().getMaxRating()
        ).setOnValueChange(value -> {
            // This follows the same set-then-save order as the minimum rating, and the queued save
            // covers the whole ranking worker, not only this field.
            Duels.getEloRanking().setMaxRating(value.intValue());
            PhoenixDuels.getInstance().getFilesWorker().queueSave(Duels.getEloRanking().getWorker());
        }));
        addComponent(container, new EditableNumber<>(
                SlotCompound.from(5, 2),
                createData(
                        XMaterial.GOLD_INGOT,
                        Translatable.key("editor.settings.elo.k-factor.title"),
                        Translatable.key("editor.settings.elo.k-factor.description")
                ),
                Duels.getEloRanking().getKFactor()
        ).setOnValueChange(value -> {
            // The k-factor is stored as an int as well, so a fractional entry such as 32.5 becomes
            // 32.
            Duels.getEloRanking().setKFactor(value.intValue());
            PhoenixDuels.getInstance().getFilesWorker().queueSave(Duels.getEloRanking().getWorker());
        }));
        addComponent(container, new EditableNumber<>(
                SlotCompound.from(7, 2),
                createData(
                        XMaterial.IRON_INGOT,
                        Translatable.key("editor.settings.elo.default-rating.title"),
                        Translatable.key("editor.settings.elo.default-rating.description")
                ),
                Duels.getEloRanking().getDefaultRating()
        ).setOnValueChange(value -> {
            Duels.getEloRanking().setDefaultRating(value.intValue());
            PhoenixDuels.getInstance().getFilesWorker().queueSave(Duels.getEloRanking().getWorker());
        }));
        // The tolerance icon goes through ItemBuilder rather than a bare material so that
        // Constants.ITEM_FLAGS can be applied to the sword item.
        addComponent(container, new EditableNumber<>(
                SlotCompound.from(8, 2),
                createData(
                        ItemBuilder.of(XMaterial.STONE_SWORD)
                                .addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.settings.elo.tolerance.title"),
                        Translatable.key("editor.settings.elo.tolerance.description")
                ),
                Duels.getEloRanking().getTolerance()
        ).setOnValueChange(value -> {
            // Like the other four callbacks, this one changes the shared ranking first and only
            // then queues a save.
            Duels.getEloRanking().setTolerance(value.intValue());
            PhoenixDuels.getInstance().getFilesWorker().queueSave(Duels.getEloRanking().getWorker());
        }));
    }
}
