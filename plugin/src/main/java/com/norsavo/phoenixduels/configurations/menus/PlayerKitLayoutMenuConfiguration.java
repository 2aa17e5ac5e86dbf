/*
 * Holds the default layout for a menu that edits a player's kit layout. Each field carries a
 * @ConfigField path that ties it to a key in configuration. The constructor fills in menu
 * settings, a go-back entry in the inherited items map, dedicated reset and save buttons, the
 * armor row, the offhand slot, and materials for separators and empty slots. clone() builds a new
 * instance and so returns only these constructor defaults.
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

/**
 * Lombok generates a getter for each field below.
 */
@Getter
public class PlayerKitLayoutMenuConfiguration extends ContainerConfiguration {

    /**
     * Reset and save are kept as their own fields rather than entries in the items map, so each
     * has a fixed config path.
     */
    @ConfigField(path = "reset-layout-item")
    protected ContainerItemsConfiguration.ItemConfiguration resetLayoutItem;
    @ConfigField(path = "save-layout-item")
    protected ContainerItemsConfiguration.ItemConfiguration saveLayoutItem;
    /**
     * Held as an int row number, unlike offhandSlot, which is a single slot compound.
     */
    @ConfigField(path = "armor-row")
    protected int armorRow;
    @ConfigField(path = "offhand-slot")
    protected SlotCompound offhandSlot;
    @ConfigField(path = "separator-item")
    protected ComplexMaterial separatorItem;
    /**
     * The four empty-item paths share the empty-items section, one placeholder material per part
     * of the kit (content, hotbar, armor, offhand).
     */
    @ConfigField(path = "empty-items.content")
    protected ComplexMaterial emptyContentItem;
    @ConfigField(path = "empty-items.hotbar")
    protected ComplexMaterial emptyHotbarItem;
    @ConfigField(path = "empty-items.armor")
    protected ComplexMaterial emptyArmorItem;
    @ConfigField(path = "empty-items.offhand")
    protected ComplexMaterial emptyOffhandItem;

    public PlayerKitLayoutMenuConfiguration() {
        this.settings.setType("PLAYER_KIT");
        // Nothing in this class replaces the %mode% token, so it is stored literally in the title.
        this.settings.setTitle("Editing Layout: %mode%");
        // Every default position below uses 6 as its second coordinate, as does armorRow. Lowering
        // the row count without moving those items would leave them outside the menu.
        this.settings.setRows(6);
        // A refresh rate is still set while refresh is off, so the setting has a value if a
        // configuration turns refresh on.
        this.settings.setRefreshEnabled(false);
        this.settings.setRefreshRate(60);
        // Unlike reset and save, go-back lives in the shared items map under the "go-back" key.
        // Its slot comes from SlotCompound.from, not from a raw position, and its action list is
        // the single "[GO_BACK]" entry.
        this.items.put("go-back", new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(7, 6),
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
        // Reset and save sit side by side at (8, 6) and (9, 6).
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
        // As with reset, the only action listed here is the click sound entry.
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
        // A plain row number, unlike the slot compounds used for single positions.
        this.armorRow = 6;
        // Column 5 of row 6 lies in the armor row, and the buttons at columns 7, 8 and 9 share
        // that row, so these positions must not overlap when any of them is moved.
        this.offhandSlot = new SlotCompound(InventoryUtil.getPositionRaw(5, 6));
        // Used as the filler between sections; it differs from the empty-slot panes below.
        this.separatorItem = new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE);
        this.emptyContentItem = new ComplexMaterial(XMaterial.LIGHT_GRAY_STAINED_GLASS_PANE);
        // Content and hotbar placeholders default to the same pane but can be configured
        // separately.
        this.emptyHotbarItem = new ComplexMaterial(XMaterial.LIGHT_GRAY_STAINED_GLASS_PANE);
        // Armor and offhand placeholders use distinct colours from each other and from the content
        // and hotbar panes.
        this.emptyArmorItem = new ComplexMaterial(XMaterial.LIGHT_BLUE_STAINED_GLASS_PANE);
        this.emptyOffhandItem = new ComplexMaterial(XMaterial.ORANGE_STAINED_GLASS_PANE);
    }

    /**
     * Returns a fresh instance holding constructor defaults. Values loaded into this instance are
     * not carried over to the clone.
     */
    @Override
    public PlayerKitLayoutMenuConfiguration clone() {
        return new PlayerKitLayoutMenuConfiguration();
    }

}
