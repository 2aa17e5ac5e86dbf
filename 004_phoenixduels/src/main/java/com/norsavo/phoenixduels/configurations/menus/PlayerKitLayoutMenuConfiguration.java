/*
 * Supplies the built-in defaults for the six-row menu used while a player edits a kit layout. The
 * constructor fills the inherited settings and adds one go-back entry to the inherited items map.
 * It builds the reset and save buttons into their own fields rather than into that map. Their
 * ConfigField annotations give both fields explicit keys. Unlike the leaderboard and stats
 * defaults, this constructor never clears the items map, so entries put there by the parent
 * constructor stay alongside go-back.
 */
package com.norsavo.phoenixduels.configurations.menus;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.Ui;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import lombok.Getter;

@Getter
public class PlayerKitLayoutMenuConfiguration extends ContainerConfiguration {

    @ConfigField(path = "reset-layout-item")
    protected ContainerItemsConfiguration.ItemConfiguration resetLayoutItem;

    @ConfigField(path = "save-layout-item")
    protected ContainerItemsConfiguration.ItemConfiguration saveLayoutItem;

    public PlayerKitLayoutMenuConfiguration() {
        // The %mode% token stays in the title as plain text; nothing in this class replaces it.
        settings.setType("PLAYER_KIT");
        settings.setTitle("Editing Layout: %mode%");
        settings.setRows(6);
        settings.setRefreshEnabled(false);
        settings.setRefreshRate(60);

        // This is the only entry this class adds to the shared items map. Its one action is the
        // bracketed GO_BACK string, with no sound action, unlike the reset and save buttons.
        items.put("go-back", new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(5, 6),
                new ComplexMaterial(XMaterial.ARROW),
                1,
                0,
                false,
                "&aGo back 1",
                Lists.newArrayList(
                        "&7Click here to go back.",
                        "",
                        "&6Left-Click: &eCancel."
                ),
                Lists.newArrayList(
                        "[GO_BACK]"
                )
        ));

        // Reset and save live in dedicated fields, so anything that walks the items map will not
        // find them. Their positions come from getPositionRaw with the same second argument and
        // first arguments 8 and 9. Only the last lore line of each goes through Ui.smallCaps; the
        // other lines are stored as written.
        this.resetLayoutItem = new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(8, 6)),
                new ComplexMaterial(XMaterial.YELLOW_CONCRETE),
                1,
                0,
                false,
                "&aReset Layout",
                Lists.newArrayList(
                        "&7By clicking here you will reset",
                        "&7this kit layout to the default setting.",
                        "",
                        Ui.smallCaps("&6Left-Click: &eReset layout.")
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );
        this.saveLayoutItem = new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(9, 6)),
                new ComplexMaterial(XMaterial.GREEN_CONCRETE),
                1,
                0,
                false,
                "&aSave Layout",
                Lists.newArrayList(
                        "&7Save this layout and return.",
                        "",
                        Ui.smallCaps("&6Left-Click: &eSave.")
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );

    }
    @Override
    public PlayerKitLayoutMenuConfiguration clone() {
        // Builds a fresh instance from the constructor defaults, so values already loaded into
        // this object are not carried into the returned one.
        return new PlayerKitLayoutMenuConfiguration();
    }
}
