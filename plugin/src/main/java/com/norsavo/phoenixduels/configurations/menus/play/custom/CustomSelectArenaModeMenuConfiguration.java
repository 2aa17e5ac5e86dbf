/*
 * Defines the default four-row paginated menu of type CUSTOM_ARENA_MODE for picking an arena mode.
 * It has a single row of seven mode slots with arrows beside it, a cancel section in the bottom
 * strip, a text-only template for each mode and a no-modes placeholder. All defaults are set in
 * the constructor. modeItem and emptyItem are the extra @ConfigField entries beyond the inherited
 * settings, pagination and items.
 */
package com.norsavo.phoenixduels.configurations.menus.play.custom;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import lombok.Getter;

public class CustomSelectArenaModeMenuConfiguration extends PaginatedContainerConfiguration {

    public CustomSelectArenaModeMenuConfiguration() {
        settings.setType("CUSTOM_ARENA_MODE");
        settings.setTitle("Select arena mode");
        settings.setRows(4);
        // Refresh is switched on here, with a rate of 60.
        settings.setRefreshEnabled(true);
        settings.setRefreshRate(60);

        pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
        // The grid is one row of seven cells starting at (2, 2). Cells with no mode show a gray
        // pane named Empty Slot.
        pagination.setSlots(SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 2), 1, 7));
        pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(XMaterial.GRAY_STAINED_GLASS_PANE), 0, "", false, "&7Empty Slot", Lists.newArrayList(), Lists.newArrayList()));

        // The previous and next arrows use columns 1 and 9 of row 2, so they sit on either side of
        // the single grid row.
        pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(1, 2)),
                new ComplexMaterial(XMaterial.ARROW),
                1,
                0,
                false,
                "&aPrevious page",
                Lists.newArrayList("&8(Page %page%)", "&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"),
                Lists.newArrayList()
        ));

        pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(9, 2)),
                new ComplexMaterial(XMaterial.ARROW),
                1,
                0,
                false,
                "&aNext page",
                Lists.newArrayList("&8(Page %page%)", "&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"),
                Lists.newArrayList()
        ));

        // Clearing first discards whatever the superclass constructor put in items, so only
        // bottom-filler and selected-section remain.
        items.clear();
        items.put("bottom-filler", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(1, 4), InventoryUtil.getPositionRaw(9, 4)),
                new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                1,
                0,
                false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));
        // selected-section spans positions (4, 4) to (6, 4), in the same row as bottom-filler. Its
        // only action closes the inventory, which is how the cancel option takes effect.
        items.put("selected-section", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(4, 4), InventoryUtil.getPositionRaw(6, 4)),
                new ComplexMaterial(XMaterial.RED_STAINED_GLASS_PANE),
                1,
                0,
                false,
                "&cCancel",
                Lists.newArrayList("&7Click here to cancel and go back.", "", "&6Left-Click: &eCancel."),
                Lists.newArrayList("[CLOSE_INVENTORY]")
        ));
        // Mode entries set only a name and lore, without material or slot. The lore carries the
        // %display_name%, %description%, %kit% and %arenas% tokens and lists left click to select
        // the mode and right click to preview the kit.
        modeItem = new ContainerItemsConfiguration.NonDisplayBasicItemConfiguration(
                "&aPlay %display_name%",
                Lists.newArrayList("&7%description%", "", " %kit%", "", "&e%arenas% &aavailable arena(s)!", "", "&6Left-Click: &eSelect mode.", "&6Right-Click: &ePreview kit.")
        );

        // This placeholder sits at SlotCompound.from(5, 2), in the grid row. It uses a player head
        // with a fixed texture value and says that no modes were found.
        emptyItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(5, 2),
                new ComplexMaterial(XMaterial.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjc1NDgzNjJhMjRjMGZhODQ1M2U0ZDkzZTY4YzU5NjlkZGJkZTU3YmY2NjY2YzAzMTljMWVkMWU4NGQ4OTA2NSJ9fX0="),
                0,
                0,
                "",
                false,
                "&cNo modes",
                Lists.newArrayList("&7No modes were found."),
                Lists.newArrayList()
        );
    }

    @ConfigField
    @Getter
    protected ContainerItemsConfiguration.NonDisplayBasicItemConfiguration modeItem;

    @ConfigField
    @Getter
    protected ContainerItemsConfiguration.ItemConfiguration emptyItem;

    /**
     * This returns a newly built instance with the constructor defaults, not a copy of this
     * object's current values.
     */
    @Override
    public CustomSelectArenaModeMenuConfiguration clone() {
        return new CustomSelectArenaModeMenuConfiguration();
    }
}
