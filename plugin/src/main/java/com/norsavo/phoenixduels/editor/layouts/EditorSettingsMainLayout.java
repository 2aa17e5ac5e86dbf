/*
 * Builds the top-level settings menu: five navigation tiles that each open a settings category
 * editor for match, universal, elo, plugin or feature toggling. Each tile pairs a slot, a display
 * item with translated title and description keys, and a newly built child layout that receives
 * this layout as its parent. Every child layout is constructed each time onPrepare runs.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.settings.EditorSettingsFeatureToggleCategoryLayout;
import com.norsavo.phoenixduels.editor.layouts.settings.elo.EditorSettingsEloCategoryLayout;
import com.norsavo.phoenixduels.editor.layouts.settings.match.EditorSettingsMatchCategoryLayout;
import com.norsavo.phoenixduels.editor.layouts.settings.plugin.EditorSettingsPluginCategoryLayout;
import com.norsavo.phoenixduels.editor.layouts.settings.universal.EditorSettingsUniversalCategoryLayout;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

public class EditorSettingsMainLayout extends EditorFacade.EditorLayout {

    public EditorSettingsMainLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.settings.main.title"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The sword tile is built through ItemBuilder so the shared item flags can be applied to
        // it. The other tiles pass a bare material to createData.
        this.addComponent(view, new NavigableComponent(
                SlotCompound.from(2, 2),
                createData(
                        ItemBuilder.of(XMaterial.DIAMOND_SWORD).addItemFlags(Constants.ITEM_FLAGS),
                        Translatable.key("editor.settings.main.match.title"),
                        Translatable.key("editor.settings.main.match.description")
                ), new EditorSettingsMatchCategoryLayout(this)
        ));

        this.addComponent(view, new NavigableComponent(
                SlotCompound.from(3, 2),
                createData(
                        XMaterial.COMPASS,
                        Translatable.key("editor.settings.main.universal.title"),
                        Translatable.key("editor.settings.main.universal.description")
                ), new EditorSettingsUniversalCategoryLayout(this)
        ));


        // The slot coordinates skip some positions between tiles (2, 3, 5, 7, 8), so those slots
        // get no tile from this method.
        this.addComponent(view, new NavigableComponent(
                SlotCompound.from(5, 2),
                createData(
                        XMaterial.NETHER_STAR,
                        Translatable.key("editor.settings.main.elo.title"),
                        Translatable.key("editor.settings.main.elo.description")
                ), new EditorSettingsEloCategoryLayout(this)
        ));

        this.addComponent(view, new NavigableComponent(
                SlotCompound.from(7, 2),
                createData(
                        XMaterial.PAPER,
                        Translatable.key("editor.settings.main.plugin.title"),
                        Translatable.key("editor.settings.main.plugin.description")
                ), new EditorSettingsPluginCategoryLayout(this)
        ));

        // Feature toggling takes the last tile at slot (8, 2). Its child layout is built the same
        // way as the other four.
        this.addComponent(view, new NavigableComponent(
                SlotCompound.from(8, 2),
                createData(
                        XMaterial.REDSTONE,
                        Translatable.key("editor.settings.main.feature-toggling.title"),
                        Translatable.key("editor.settings.main.feature-toggling.description")
                ), new EditorSettingsFeatureToggleCategoryLayout(this)
        ));

    }

}
