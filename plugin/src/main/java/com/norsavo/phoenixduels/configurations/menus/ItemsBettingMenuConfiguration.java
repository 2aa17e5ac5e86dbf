/*
 * Holds the default layout and text for a six-row item-betting menu. Each side's bet items are
 * paged in its own area, with a ready-state head per side and black pane columns. The constructor
 * gives every declared field a default, and each ConfigField annotation binds a field to a key
 * path. The team's ready item is a three-state TeamStateItemConfiguration; its asOn, asStandby and
 * asOff each turn it into one plain ItemConfiguration, while the opponent side uses the library's
 * state item. TeamSideConfiguration groups one side's pagination defaults as its own set of config
 * fields.
 */
package com.norsavo.phoenixduels.configurations.menus;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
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

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Only getters are generated here, so the defaults set in the constructor are changed through the
 * annotated config paths rather than through setters on this class.
 */
@Getter
public class ItemsBettingMenuConfiguration extends ContainerConfiguration {


    /**
     * Title template holding a %countdown% placeholder, kept apart from settings' plain title so
     * both texts can be configured.
     */
    @ConfigField(path = "settings.countdown-title")
    protected String settingsCountdownTitle;

    @ConfigField(path = "team.pagination")
    protected PaginatedContainerConfiguration.PaginationConfiguration teamPagination;

    /**
     * Its path sits inside team.pagination, so the hover item is read from a key nested under the
     * team pagination section.
     */
    @ConfigField(path = "team.pagination.hover-item")
    protected ContainerItemsConfiguration.NonSlotItemConfiguration teamHoverItem;

    /**
     * Holds only name and lore templates, with no material or slot, so the item being bet supplies
     * its own look and these texts are layered over it.
     */
    @ConfigField(path = "team.betting-item")
    protected ContainerItemsConfiguration.NonDisplayBasicItemConfiguration teamBettingItem;
    /**
     * Uses the local three-state type rather than the library's state item that the opponent side
     * uses, so the team head can show on, standby and off.
     */
    @ConfigField(path = "team.ready-state")
    protected TeamStateItemConfiguration teamReadyStateItem;

    /**
     * Nested under team.ready-state, so it is read from inside that section; the %player% and
     * %state% template is separate from the state item itself.
     */
    @ConfigField(path = "team.ready-state.player-display")
    protected String teamReadyUpPlayerDisplay;

    @ConfigField(path = "opponent.pagination")
    protected PaginatedContainerConfiguration.PaginationConfiguration opponentPagination;

    @ConfigField(path = "opponent.betting-item")
    protected ContainerItemsConfiguration.NonDisplayBasicItemConfiguration opponentBettingItem;
    /**
     * The opponent's ready head is built from two material groups, not three, so it can show fewer
     * states than the team head.
     */
    @ConfigField(path = "opponent.ready-state")
    protected ContainerItemsConfiguration.ItemStateConfiguration opponentReadyStateItem;

    @ConfigField(path = "opponent.ready-state.player-display")
    protected String opponentReadyUpPlayerDisplay;

    public ItemsBettingMenuConfiguration() {
        // Each settings call changes the object that ContainerConfiguration already holds in
        // settings, which must therefore exist before this constructor body runs.
        this.settings.setType("items_betting");
        this.settings.setTitle("Betting Items");
        this.settingsCountdownTitle = "Betting Items &6[&e%countdown%s&6]";
        this.settings.setRows(6);
        // Refresh is off by default, but the rate of 20 is still set so that turning refresh on in
        // config has a value to use.
        this.settings.setRefreshEnabled(false);
        this.settings.setRefreshRate(20);
        // Team area defaults: items align left in the slots SlotCompound.fromGrid builds from the
        // position for (2,2) with 4 and 3, an AIR filler with a blank name, and arrows at the
        // positions for (2,6) and (4,6).
        this.teamPagination = new PaginatedContainerConfiguration.PaginationConfiguration(
                PaginationSettings.ItemsAlign.LEFT,
                SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2,2),4,3),
                new ContainerItemsConfiguration.NonSlotItemConfiguration(
                        new ComplexMaterial(XMaterial.AIR), 0, "", false, "&a", Lists.newArrayList(), Lists.newArrayList()
                ),
                new ContainerItemsConfiguration.ItemConfiguration(
                        new SlotCompound(InventoryUtil.getPositionRaw(2,6)),
                        new ComplexMaterial(XMaterial.ARROW), 1, 0, false, "&aPrevious page", Lists.newArrayList(
                        "&8(Page %page%)",
                        "&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"),
                        Lists.newArrayList()
                ),
                new ContainerItemsConfiguration.ItemConfiguration(
                        new SlotCompound(InventoryUtil.getPositionRaw(4,6)),
                        new ComplexMaterial(XMaterial.ARROW), 1, 0, false, "&aNext page", Lists.newArrayList(
                        "&8(Page %page%)",
                        "&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"),
                        Lists.newArrayList()
                )
        );
        // Clickable filler for the team's free slots; its lore tells the player to click or drag
        // and drop an item to add it as a bet, and its only action plays a quiet button-click
        // sound.
        this.teamHoverItem = new ContainerItemsConfiguration.NonSlotItemConfiguration(
                new ComplexMaterial(XMaterial.GREEN_STAINED_GLASS_PANE), 0, "", false, "&aAdd Item", Lists.newArrayList(
                "&7Click here to add the item",
                "&7you have in your hand as a bet item.",
                "",
                "&6Drag & Drop: &eAdd Item."
        ),
                Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
        );
        // %display_name%, %owner%, %lore% and %side% are placeholders filled per bet item; only
        // this team version offers removal by left click.
        this.teamBettingItem = new ContainerItemsConfiguration.NonDisplayBasicItemConfiguration(
                "&a%display_name% &7(%owner%)", Lists.newArrayList(
                "%lore%",
                "&8(%side% Team)",
                "&6Left-Click: &eRemove item."
        )
        );
        // Arguments follow the TeamStateItemConfiguration field order, so the three head textures
        // become the on, standby and off materials in that order. Each takes custom model data 0,
        // an empty item model and no glow, followed by the shared name, lore and actions.
        this.teamReadyStateItem = new TeamStateItemConfiguration(
                SlotCompound.from(3,1),
                new ComplexMaterial(XMaterial.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTc2OTVmOTZkZGE2MjZmYWFhMDEwZjRhNWYyOGE1M2NkNjZmNzdkZTBjYzI4MGU3YzU4MjVhZDY1ZWVkYzcyZSJ9fX0="), 0, "", false,
                new ComplexMaterial(XMaterial.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNmMxODNmMzYwMWY2NzI5M2E1MWUyNTc3ZGJlYTA1YTQ2MDJlZmE0MzNjYzM1NGU2M2ZjZjdmYmUwMjY0ODZiYyJ9fX0="), 0, "", false,
                new ComplexMaterial(XMaterial.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTQ4ZDdkMWUwM2UxYWYxNDViMDEyNWFiODQxMjg1NjcyYjQyMTI2NWRhMmFiOTE1MDE1ZjkwNTg0MzhiYTJkOCJ9fX0="), 0, "", false,
                "&aAccepting Opponent Bet", Lists.newArrayList(
                "&7You can get ready up here. Only accept",
                "&7when you agree with your opponent's bet.",
                "",
                "&fYour side: ",
                "&8- %players%",
                "",
                "&fYour bet:",
                "%bet%",
                "",
                "&e&nThe match will start when all players are ready.",
                "",
                "&fAre you accepting: &7%state%",
                "",
                "&6Left-Click: &eSwitch state."
        ),
                Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
        );
        this.teamReadyUpPlayerDisplay = "&7%player% &7%state%";
        // Mirrors the team pagination with every first position argument raised by 4: the grid
        // starts at (6,2) and the arrows sit at (6,6) and (8,6).
        this.opponentPagination = new PaginatedContainerConfiguration.PaginationConfiguration(
                PaginationSettings.ItemsAlign.LEFT,
                SlotCompound.fromGrid(InventoryUtil.getPositionRaw(6,2),4,3),
                new ContainerItemsConfiguration.NonSlotItemConfiguration(
                        new ComplexMaterial(XMaterial.AIR), 0, "", false, "&a", Lists.newArrayList(), Lists.newArrayList()
                ),
                new ContainerItemsConfiguration.ItemConfiguration(
                        new SlotCompound(InventoryUtil.getPositionRaw(6,6)),
                        new ComplexMaterial(XMaterial.ARROW), 1, 0, false, "&aPrevious page", Lists.newArrayList(
                        "&8(Page %page%)",
                        "&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"),
                        Lists.newArrayList()
                ),
                new ContainerItemsConfiguration.ItemConfiguration(
                        new SlotCompound(InventoryUtil.getPositionRaw(8,6)),
                        new ComplexMaterial(XMaterial.ARROW), 1, 0, false, "&aNext page", Lists.newArrayList(
                        "&8(Page %page%)",
                        "&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"),
                        Lists.newArrayList()
                )
        );
        // Same name template as the team's bet item, but the last lore line only reports who is
        // betting it, since the opponent's items offer no remove action.
        this.opponentBettingItem = new ContainerItemsConfiguration.NonDisplayBasicItemConfiguration(
                "&a%display_name% &7(%owner%)", Lists.newArrayList(
                "%lore%",
                "&8(%side% Team)",
                "&7(%owner% is betting this item)"
        )
        );
        // The first head texture string here is the same as the team's first, and the second is
        // the same as the team's third.
        this.opponentReadyStateItem = new ContainerItemsConfiguration.ItemStateConfiguration(
                SlotCompound.from(7,1),
                new ComplexMaterial(XMaterial.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTc2OTVmOTZkZGE2MjZmYWFhMDEwZjRhNWYyOGE1M2NkNjZmNzdkZTBjYzI4MGU3YzU4MjVhZDY1ZWVkYzcyZSJ9fX0="), 0, "", false,
                new ComplexMaterial(XMaterial.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTQ4ZDdkMWUwM2UxYWYxNDViMDEyNWFiODQxMjg1NjcyYjQyMTI2NWRhMmFiOTE1MDE1ZjkwNTg0MzhiYTJkOCJ9fX0="), 0, "", false,
                "&aOpponent State", Lists.newArrayList(
                "&7Here the state of the opponent.",
                "&7regarding the bet will be displayed",
                "",
                "&fYour opponent: ",
                "&8- %players%"
        ),
                Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
        );
        this.opponentReadyUpPlayerDisplay = "&7%player% &7%state%";
        // Empties the inherited items map first, so "columns" is the only static item this menu
        // has by default.
        this.items.clear();
        // Three single-width pieces made by fromGrid at 0, 4 and 8 with 6 and 1, joined with
        // with() into one SlotCompound, so one black pane item covers all three columns.
        this.items.put("columns", new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.fromGrid(0, 6, 1).with(SlotCompound.fromGrid(4, 6, 1)).with(SlotCompound.fromGrid(8, 6, 1)),
                new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                1,
                0,
                false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        ));
    }

    @Override
    public ItemsBettingMenuConfiguration clone() {
        return new ItemsBettingMenuConfiguration();
    }

    /**
     * Standalone side settings with field defaults only; lombok adds getters, setters, an empty
     * constructor and an all-fields constructor in declaration order.
     */
    @Setter @Getter
    @NoArgsConstructor @AllArgsConstructor
    public static class TeamSideConfiguration {


        @ConfigField
        protected PaginationSettings.ItemsAlign alignItems = PaginationSettings.ItemsAlign.LEFT;
        /**
         * Only this field is private, while the others are protected, though all of them get
         * lombok accessors.
         */
        @ConfigField
        private SlotCompound slots = new SlotCompound(10, 16);
        @ConfigField
        protected ContainerItemsConfiguration.NonSlotItemConfiguration fillItem =
                new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(XMaterial.AIR), 0, "", false, "", Lists.newArrayList(), Lists.newArrayList());
        /**
         * Uses the constructor form with an extra empty item-model string before the glow flag,
         * the same form asOn uses; nextItem below uses the form without it.
         */
        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration previousItem =
                new ContainerItemsConfiguration.ItemConfiguration(
                        new SlotCompound(9), new ComplexMaterial(XMaterial.ARROW), 1, 0,
                        "", false,"&aPrevious page - Page %page%", Lists.newArrayList(
                        "&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<"
                        ),
                        Lists.newArrayList());
        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration nextItem = new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(17), new ComplexMaterial(XMaterial.ARROW), 1, 0, false,
                "&aNext page - Page %page%", Lists.newArrayList(
                        "&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>"
                ),
                Lists.newArrayList()
        );

    }

    /**
     * One head with three looks, each described by a material, custom model data, item model and
     * glow flag; slots, display name, lore and actions are shared by all three states.
     */
    @Setter @Getter
    @NoArgsConstructor @AllArgsConstructor
    public static class TeamStateItemConfiguration implements Cloneable {

        @ConfigField
        protected SlotCompound slots = new SlotCompound(0);
        @ConfigField(path = "states.on.material")
        protected ComplexMaterial stateOnMaterial = new ComplexMaterial(XMaterial.ENDER_PEARL);

        @ConfigField(path = "states.on.custom-model-data")
        protected int stateOnCustomModelData = 0;

        /**
         * Has no initializer, so it is null until set, and asOn passes it on as is; the standby
         * and off item models work the same way.
         */
        @ConfigField(path = "states.on.item-model")
        protected String stateOnItemModel;


        @ConfigField(path = "states.on.glow")
        protected boolean stateOnGlow = false;

        @ConfigField(path = "states.standby.material")
        protected ComplexMaterial stateStandbyMaterial = new ComplexMaterial(XMaterial.ENDER_PEARL);

        @ConfigField(path = "states.standby.custom-model-data")
        protected int stateStandbyCustomModelData = 0;

        @ConfigField(path = "states.standby.item-model")
        protected String stateStandbyItemModel;


        @ConfigField(path = "states.standby.glow")
        protected boolean stateStandbyGlow = false;

        @ConfigField(path = "states.off.material")
        protected ComplexMaterial stateOffMaterial = new ComplexMaterial(XMaterial.ENDER_PEARL);

        @ConfigField(path = "states.off.custom-model-data")
        protected int stateOffCustomModelData = 0;

        @ConfigField(path = "states.off.item-model")
        protected String stateOffItemModel;


        @ConfigField(path = "states.off.glow")
        protected boolean stateOffGlow = false;

        @ConfigField
        protected String displayName = "&aCustom Display Name";

        @ConfigField
        protected List<String> lore = Lists.newArrayList("&7This is a custom lore");


        @ConfigField
        protected List<String> actions = Lists.newArrayList("[MESSAGE] &7This is a custom action");

        /**
         * Rebuilds each ComplexMaterial and copies the lore and actions lists, so editing the
         * clone's lists or materials leaves this object unchanged; slots and the strings are
         * passed along as they are.
         */
        @Override
        public TeamStateItemConfiguration clone() {
            return new TeamStateItemConfiguration(
                    slots,
                    new ComplexMaterial(stateOnMaterial.getMaterial(), stateOnMaterial.getTexture()),
                    this.stateOnCustomModelData, this.stateOnItemModel, stateOnGlow,
                    new ComplexMaterial(stateStandbyMaterial.getMaterial(), stateStandbyMaterial.getTexture()),
                    this.stateStandbyCustomModelData, this.stateStandbyItemModel, stateStandbyGlow,
                    new ComplexMaterial(stateOffMaterial.getMaterial(), stateOffMaterial.getTexture()),
                    this.stateOffCustomModelData, this.stateOffItemModel, stateOffGlow, displayName, new ArrayList<>(lore), new ArrayList<>(actions)
            );
        }

        /**
         * Builds the "on" look as a normal item with amount 1, using the on material, model data,
         * item model and glow together with the shared slots and texts. Fresh material and list
         * copies mean a caller can change the result without touching this configuration.
         */
        public ContainerItemsConfiguration.ItemConfiguration asOn() {
            return new ContainerItemsConfiguration.ItemConfiguration(
                    slots,
                    new ComplexMaterial(stateOnMaterial.getMaterial(), stateOnMaterial.getTexture()),
                    1, stateOnCustomModelData, this.stateOnItemModel, stateOnGlow, displayName, new ArrayList<>(lore), new ArrayList<>(actions)
            );
        }

        /**
         * Same shape as asOn, but takes its material, model data, item model and glow from the
         * standby fields.
         */
        public ContainerItemsConfiguration.ItemConfiguration asStandby() {
            return new ContainerItemsConfiguration.ItemConfiguration(
                    slots,
                    new ComplexMaterial(stateStandbyMaterial.getMaterial(), stateStandbyMaterial.getTexture()),
                    1, stateStandbyCustomModelData, this.stateStandbyItemModel, stateStandbyGlow, displayName, new ArrayList<>(lore), new ArrayList<>(actions)
            );
        }

        /**
         * Same shape as asOn, but takes its material, model data, item model and glow from the off
         * fields.
         */
        public ContainerItemsConfiguration.ItemConfiguration asOff() {
            return new ContainerItemsConfiguration.ItemConfiguration(
                    slots,
                    new ComplexMaterial(stateOffMaterial.getMaterial(), stateOffMaterial.getTexture()),
                    1, stateOffCustomModelData, this.stateOffItemModel, stateOffGlow, displayName, new ArrayList<>(lore), new ArrayList<>(actions)
            );
        }
    }
}
