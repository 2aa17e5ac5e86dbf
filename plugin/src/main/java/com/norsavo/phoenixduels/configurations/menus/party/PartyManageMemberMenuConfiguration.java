/*
 * Supplies the default layout for the four-row container of type PARTY_MANAGE_MEMBER. Row 4 holds
 * a black-pane strip with a go-back button, and row 2 holds two single-slot actions, promote to
 * leader and kick member. The constructor fills the inherited settings and items map and then sets
 * the two final fields, which carry explicit @ConfigField paths.
 */
package com.norsavo.phoenixduels.configurations.menus.party;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;

import lombok.Getter;

public class PartyManageMemberMenuConfiguration extends ContainerConfiguration {

    public PartyManageMemberMenuConfiguration() {
        settings.setType("PARTY_MANAGE_MEMBER");
        settings.setTitle("Your Party - Manage Member");
        settings.setRows(4);
        settings.setRefreshEnabled(false);
        settings.setRefreshRate(20);
        // The superclass constructor has already run, so clearing removes anything it placed in
        // items and keeps only the two entries below.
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
        // The go-back button sits at column 5 of row 4, in the same row as bottom-filler. Its
        // action string names the party menu.
        items.put("go-back", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(5, 4)),
                new ComplexMaterial(XMaterial.ARROW),
                1,
                0,
                false,
                "&6Go Back",
                Lists.newArrayList("&7Click here to go back.", "", "&6Left-Click: &eGo back."),
                Lists.newArrayList("[MENU] party")
        ));
        // Single-slot entries take a raw position from getPositionRaw instead of a SlotCompound.
        // Columns 4 and 6 of row 2 place the two actions on either side of column 5.
        promoteToLeaderItem = new ContainerItemsConfiguration.SingleSlotItemConfiguration(
                InventoryUtil.getPositionRaw(4, 2),
                new ComplexMaterial(XMaterial.NETHER_STAR),
                0,
                false,
                "&aPromote to Leader",
                Lists.newArrayList("&7Click here to promote this", "&7member to leader of this party.", "", "&e&nAfter you promote this member", "&e&nto leader you will lose", "&e&nyour permissions on this party.", "", "&6Left-Click: &ePromote to leader."),
                Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
        );
        kickMemberItem = new ContainerItemsConfiguration.SingleSlotItemConfiguration(
                InventoryUtil.getPositionRaw(6, 2),
                new ComplexMaterial(XMaterial.OAK_DOOR),
                0,
                false,
                "&aKick Member",
                Lists.newArrayList("&7Click here to kick this", "&7member from your party.", "", "&6Left-Click: &eKick member."),
                Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
        );
    }

    /**
     * Both item fields are final, so Java requires each to be assigned exactly once in the
     * constructor. The path attribute supplies each field's configuration key explicitly.
     */
    @ConfigField(path = "promote-to-leader-item")
    @Getter
    private final ContainerItemsConfiguration.SingleSlotItemConfiguration promoteToLeaderItem;

    @ConfigField(path = "kick-member-item")
    @Getter
    private final ContainerItemsConfiguration.SingleSlotItemConfiguration kickMemberItem;

    /**
     * This builds a fresh instance from the defaults rather than copying this object's fields.
     */
    @Override
    public PartyManageMemberMenuConfiguration clone() {
        return new PartyManageMemberMenuConfiguration();
    }
}
