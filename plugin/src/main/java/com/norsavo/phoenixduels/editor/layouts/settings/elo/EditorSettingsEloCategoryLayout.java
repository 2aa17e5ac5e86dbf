/*
 * Builds the elo settings hub screen with two navigation buttons: one opens the numeric elo
 * settings layout, and the other opens the rank editor that the EloRanks addon registers. Whether
 * that addon is enabled is read once per onPrepare call. The button's target, its warnings and its
 * lock predicate all use that one reading, so they agree with each other for that preparation.
 */
package com.norsavo.phoenixduels.editor.layouts.settings.elo;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Addons;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.registry.EditorRegistry;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

public class EditorSettingsEloCategoryLayout extends EditorFacade.EditorLayout {

    public EditorSettingsEloCategoryLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.elo.title"), parent);
    }

    @Override
    public void onPrepare(ContainerView container) {
        // The child layout is constructed here with this layout as its parent, so each preparation
        // creates a fresh instance.
        addComponent(container, new NavigableComponent(
                SlotCompound.from(4, 2),
                createData(
                        XMaterial.GOLD_INGOT,
                        Translatable.key("editor.settings.main.elo.title"),
                        Translatable.key("editor.settings.main.elo.description")
                ),
                new EditorSettingsEloLayout(this)
        ));
        // The lambdas below capture this value, so they report the addon state as it was when the
        // screen was prepared, not a live check.
        boolean eloRanksAvailable = Duels.isAddonEnabled("EloRanks");
        // The registry is queried only when the addon is enabled. Otherwise a DummyLayout is the
        // target, and the button gets two warnings and a lock predicate that returns true. Its
        // title and lore are literal text rather than translation keys.
        addComponent(container, new NavigableComponent(
                new ComponentData(
                        getSlot(6, 2),
                        XMaterial.BOOK,
                        "Ranks",
                        Lists.newArrayList("By clicking here you will be able", "to configure the elo ranks")
                ),
                eloRanksAvailable ? EditorRegistry.get(Addons.ELO_RANKS, this) : new EditorMainLayout.DummyLayout(this)
        )
                .addWarning(() -> !eloRanksAvailable, "Elo Ranks Addon not installed!")
                .addWarning(() -> !eloRanksAvailable, "§4Buy at shop.example")
                .setLocked(unused -> !eloRanksAvailable));
    }
}
