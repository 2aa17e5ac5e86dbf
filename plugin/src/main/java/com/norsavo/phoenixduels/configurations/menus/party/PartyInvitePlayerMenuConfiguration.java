/*
 * Builds the default layout for the paginated menu of type PARTY_INVITE_PLAYER: a six-row
 * container whose pagination settings describe the player grid, the page arrows and the fill item.
 * It also adds three configurable entries beyond the inherited settings, pagination and items: the
 * per-player head template, the name filter button and a no-results placeholder. Everything is set
 * in the constructor, so each new instance starts from these same values. A black-pane border and
 * a go-back button are registered in the inherited items map.
 */
package com.norsavo.phoenixduels.configurations.menus.party;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public class PartyInvitePlayerMenuConfiguration extends PaginatedContainerConfiguration {

    public PartyInvitePlayerMenuConfiguration() {
        settings.setType("PARTY_INVITE_PLAYER");
        settings.setTitle("Party - Invite Player");
        settings.setRows(6);
        settings.setRefreshEnabled(false);
        settings.setRefreshRate(20);
        pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
        // The item grid is anchored at position (2, 2), the first cell that the border built below
        // leaves free, and LEFT alignment is set on the line above.
        pagination.setSlots(SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 2), 3, 7));
        pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(
                new ComplexMaterial(XMaterial.AIR),
                0,
                "",
                false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));
        // The page arrows sit at columns 1 and 9 of row 3, the two side columns. Their lore
        // carries a %page% token.
        pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(1, 3)),
                new ComplexMaterial(XMaterial.ARROW),
                1,
                0,
                false,
                "&aPrevious page",
                Lists.newArrayList("&8(Page %page%)", "&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"),
                Lists.newArrayList()
        ));
        pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(9, 3)),
                new ComplexMaterial(XMaterial.ARROW),
                1,
                0,
                false,
                "&aNext page",
                Lists.newArrayList("&8(Page %page%)", "&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"),
                Lists.newArrayList()
        ));
        pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(
                new ComplexMaterial(XMaterial.GRAY_STAINED_GLASS_PANE),
                1,
                "",
                false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));
        // This is the template for every player entry. It takes no slot argument, unlike the
        // ItemConfiguration entries. Its display name is the %player% token, and its lore shows
        // left click as invite.
        playerItem = new ContainerItemsConfiguration.NonSlotItemConfiguration(
                new ComplexMaterial(XMaterial.PLAYER_HEAD),
                0,
                "",
                false,
                "%player%",
                Lists.newArrayList("", "&6Left-Click: &eInvite player."),
                Lists.newArrayList()
        );
        // The filter button's lore shows the current %filter% token, with left click to set the
        // filter and right click to clear it. Its only action string plays a click sound.
        playerFilter = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(7, 6),
                new ComplexMaterial(XMaterial.HOPPER),
                1,
                0,
                false,
                "&aPlayer Filter",
                Lists.newArrayList("&7By clicking here you will be able", "&7to filter by player name.", "", "&fFilter: &e%filter%", "", "&6Left-Click: &eSet filter.", "&6Right-Click: &eClear filter."),
                Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
        );
        // This placeholder entry tells the viewer that no players matched the filter. It is kept
        // apart from the items map so it can be configured on its own.
        noRecords = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(5, 3),
                new ComplexMaterial(XMaterial.BARRIER),
                1,
                0,
                "",
                false,
                "&cNo players found.",
                Lists.newArrayList("&7No players were found in this filter.", "", "&7This could mean that the player", "&7is not online or the player", "&7has duel invites turned off."),
                Lists.newArrayList()
        );
        // The superclass constructor runs before this body, so clearing here drops any entries it
        // put in items and leaves only the two added below.
        items.clear();
        // These loops collect the border. The first adds all nine columns of rows 1 and 6, 18
        // entries. The second adds only columns 1 and 9 of rows 2 to 5, 8 entries. That makes 26
        // in all, with no corner listed twice.
        List<Integer> fillerSlots = new ArrayList<>();
        for (int x = 1; x <= 9; x++) {
            fillerSlots.add(InventoryUtil.getPositionRaw(x, 1));
            fillerSlots.add(InventoryUtil.getPositionRaw(x, 6));
        }
        for (int y = 2; y <= 5; y++) {
            fillerSlots.add(InventoryUtil.getPositionRaw(1, y));
            fillerSlots.add(InventoryUtil.getPositionRaw(9, y));
        }
        items.put("filler", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(fillerSlots),
                new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                1,
                0,
                "",
                false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));
        // The go-back action names the party_info menu.
        items.put("go-back", new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(5, 6),
                new ComplexMaterial(XMaterial.ARROW),
                1,
                0,
                false,
                "&aGo back",
                Lists.newArrayList("&7Click here to go back.", "", "&6Left-Click: &eCancel."),
                Lists.newArrayList("[MENU] party_info")
        ));
    }

    @ConfigField
    @Getter
    protected ContainerItemsConfiguration.NonSlotItemConfiguration playerItem;

    @ConfigField
    @Getter
    protected ContainerItemsConfiguration.ItemConfiguration playerFilter;

    @ConfigField
    @Getter
    protected ContainerItemsConfiguration.ItemConfiguration noRecords;


    /**
     * This returns a newly constructed instance holding the constructor defaults, not a copy of
     * this object's current field values.
     */
    @Override
    public PartyInvitePlayerMenuConfiguration clone() {
        return new PartyInvitePlayerMenuConfiguration();
    }
}
