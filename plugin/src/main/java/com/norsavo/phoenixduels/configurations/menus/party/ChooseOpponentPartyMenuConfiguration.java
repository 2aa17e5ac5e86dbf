/*
 * Builds the default layout for a six-row paged menu that lists players a party can challenge. It
 * sets the window settings, the paged area and its arrows, a head template for each listed player,
 * a hopper filter button, a black border and a back button. Everything is set in the constructor:
 * the inherited settings, pagination and items objects, plus two fields of its own exposed through
 * Lombok getters. clone returns a fresh instance, so it carries these constructor defaults rather
 * than any values held by the object it is called on.
 */
package com.norsavo.phoenixduels.configurations.menus.party;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.NonSlotItemConfiguration;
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

public class ChooseOpponentPartyMenuConfiguration extends PaginatedContainerConfiguration {
    /**
     * Template for each player head in the paged list; it is built with no slot compound, unlike
     * ItemConfiguration entries, and its name and lore carry the %player%, %empty% and
     * %party_members% tokens.
     */
    @ConfigField
    @Getter
    protected NonSlotItemConfiguration playerItem;
    /**
     * Fixed hopper button at SlotCompound.from(7, 6); its lore shows the current %filter% and
     * names left-click to set and right-click to clear, and its only action entry is the button
     * click sound.
     */
    @ConfigField
    @Getter
    protected ItemConfiguration playerFilter;

    public ChooseOpponentPartyMenuConfiguration() {
        settings.setType("CHALLENGE_OPPONENT");
        settings.setTitle("Party - Challenge Party");
        // The border loops below rely on six rows: they fill rows 1 and 6 and columns 1 and 9 of a
        // nine-wide grid.
        settings.setRows(6);
        settings.setRefreshEnabled(false);
        settings.setRefreshRate(20);
        pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
        // The paged area starts at column 2, row 2, just inside the border, and is built with
        // SlotCompound.fromGrid from a 3 and 7 size.
        pagination.setSlots(SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 2), 3, 7));
        pagination.setFillItem(new NonSlotItemConfiguration(new ComplexMaterial(XMaterial.AIR), 0, "", false, "&a", Lists.newArrayList(), Lists.newArrayList()));
        // The previous and next arrows sit at column 1 and column 9 of row 3, which are border
        // positions that the filler list below also contains.
        pagination.setPreviousItem(new ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(1, 3)), new ComplexMaterial(XMaterial.ARROW), 1, 0, false, "&aPrevious page", Lists.newArrayList("&8(Page %page%)", "&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"), Lists.newArrayList()));
        pagination.setNextItem(new ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(9, 3)), new ComplexMaterial(XMaterial.ARROW), 1, 0, false, "&aNext page", Lists.newArrayList("&8(Page %page%)", "&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"), Lists.newArrayList()));
        pagination.setFillItem(new NonSlotItemConfiguration(new ComplexMaterial(XMaterial.GRAY_STAINED_GLASS_PANE), 1, "", false, "&a", Lists.newArrayList(), Lists.newArrayList()));

        playerItem = new NonSlotItemConfiguration(
                new ComplexMaterial(XMaterial.PLAYER_HEAD), 0, "", false,
                "%player%",
                Lists.newArrayList(
                        "",
                        "&fCurrent Party: %empty%",
                        "&8- &7%party_members%",
                        "",
                        "&6Left-Click: &eInvite opponent."
                ),
                Lists.newArrayList()
        );

        playerFilter = new ItemConfiguration(
                SlotCompound.from(7, 6), new ComplexMaterial(XMaterial.HOPPER), 1, 0, false,
                "&aPlayer Filter",
                Lists.newArrayList(
                        "&7By clicking here you will be able",
                        "&7to filter by player name.",
                        "",
                        "&fFilter: &e%filter%",
                        "",
                        "&6Left-Click: &eSet filter.",
                        "&6Right-Click: &eClear filter."
                ),
                Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
        );


        // After clearing, items holds only the filler and go-back entries put below, whatever the
        // inherited map held before.
        items.clear();

        // Collects every border position; the first loop adds both the top and bottom cell for
        // each of the 9 columns, giving 18 slots.
        List<Integer> fillerSlots = new ArrayList<>();
        for(int x = 1; x <= 9; x++) {
            fillerSlots.add(InventoryUtil.getPositionRaw(x, 1));
            fillerSlots.add(InventoryUtil.getPositionRaw(x, 6));
        }

        // Rows run only from 2 to 5 because rows 1 and 6 were added in full above; starting at 1
        // would list the four corners twice, so the total is 18 + 8 = 26 slots.
        for(int y = 2; y <= 5; y++) {
            fillerSlots.add(InventoryUtil.getPositionRaw(1, y));
            fillerSlots.add(InventoryUtil.getPositionRaw(9, y));
        }

        items.put("filler", new ItemConfiguration(
                new SlotCompound(fillerSlots), new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE), 1, 0, "", false, "&a", Lists.newArrayList(), Lists.newArrayList()
        ));

        // Go-back sits at column 5 of the bottom border row, and its action entry names the party
        // menu.
        items.put("go-back", new ItemConfiguration(
                SlotCompound.from(5, 6), new ComplexMaterial(XMaterial.ARROW), 1, 0, false,
                "&aGo back",
                Lists.newArrayList(
                        "&7Click here to go back.",
                        "",
                        "&6Left-Click: &eCancel."
                ),
                Lists.newArrayList("[MENU] party")
        ));
    }

    /**
     * Returns a new instance built by the constructor, so the copy holds the defaults above and
     * none of this object's current field values.
     */
    @Override
    public ChooseOpponentPartyMenuConfiguration clone() {
        return new ChooseOpponentPartyMenuConfiguration();
    }
}
