/*
 * Shows a menu where the viewer picks an unranked team size, from solo up to quad, and then moves
 * on to choosing an arena. Each render draws the parent layout first, then places four mode
 * buttons. Each button is checked against the viewer's party: a party larger than the mode's team
 * size gets an error lore line and a refused click. A valid click runs the button's configured
 * actions, then opens the "unranked_select_arena_mode" menu with the chosen PlayerMode under the
 * "playerMode" key. The nested configuration class supplies the default layout, the four buttons
 * and their texts.
 */
package com.norsavo.phoenixduels.registry.menus.generic.unranked;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.MenuRegistry;

import lombok.Getter;

public class UnrankedSelectPlayerModeMenu extends GenericConfigurableLayout<UnrankedSelectPlayerModeMenu.UnrankedSelectPlayerModeMenuConfiguration> {
    public UnrankedSelectPlayerModeMenu(UnrankedSelectPlayerModeMenuConfiguration configuration) {
        super(configuration);
    }

    /**
     * Does nothing here; the mode buttons are all placed in onRender, where the viewer's party is
     * known.
     */
    @Override
    public void onPrepare(ContainerView containerView) {

    }

    @Override
    public void onRender(RenderViewContext context) {
        // The parent render runs before the four mode buttons are placed.
        super.onRender(context);

        // Null when the viewer has no party; every size check below then passes, so all four modes
        // stay selectable.
        final PartyImpl party = Duels.getPartyManager().getPartyOrNull(context.getViewer().getUniqueId());
        // The required size passed with each mode is its team size, 1 to 4. Example: a party of 3
        // gets the error on solo (3 > 1) and duo (3 > 2), while trio (3 > 3 is false) and quad
        // stay open.
        setupModeItem(context, party, getConfiguration().getSoloItem(), 1, PlayerMode.UNRANKED_SOLO);
        setupModeItem(context, party, getConfiguration().getDuoItem(), 2, PlayerMode.UNRANKED_DUO);
        setupModeItem(context, party, getConfiguration().getTrioItem(), 3, PlayerMode.UNRANKED_TRIO);
        setupModeItem(context, party, getConfiguration().getQuadItem(), 4, PlayerMode.UNRANKED_QUAD);
    }

    private void setupModeItem(RenderViewContext context, PartyImpl party, ContainerItemsConfiguration.ItemConfiguration itemConfig, int requiredPartySize, PlayerMode playerMode) {
        // The clone, not itemConfig, gets the error lore and is placed in the menu; itemConfig
        // itself is still used for its actions on click.
        final ContainerItemsConfiguration.ItemConfiguration item = itemConfig.clone();
        // A party with more members than the mode's team size can't pick this mode
        if (party != null && party.countParticipants() > requiredPartySize) {
            // Only the first line of the translated message is used, both here and in the chat
            // message on click.
            item.getLore().add(t("party.errors.many-members")[0]);
        }

        setItem(context, item, ctx -> {
            // The limit is checked again on click, since the lore alone does not block a click.
            // The party object is the one looked up at render time, but its participant count is
            // read again now.
            if (party != null && party.countParticipants() > requiredPartySize) {
                ctx.getViewer().sendMessage(t("party.errors.many-members")[0]);
                return;
            }

            // The item's serialized actions run for the viewer first, for example the default
            // click sound, and only then does the arena menu open.
            ActionsFacade.executeSerializedActions(Actions.getFactory(), getPlugin(), itemConfig.getActions(), ctx.getViewer());
            // The chosen PlayerMode travels to the next menu as data under the "playerMode" key.
            MenuRegistry.getInstance().getMenu("unranked_select_arena_mode")
                    .withData("playerMode", playerMode)
                    .open(ctx.getViewer());
        });
    }

    /**
     * Lombok makes getters for the four item fields, which onRender reads through
     * getConfiguration().
     */
    @Getter
    public static class UnrankedSelectPlayerModeMenuConfiguration extends ContainerConfiguration {
        @ConfigField protected ContainerItemsConfiguration.ItemConfiguration soloItem;
        @ConfigField protected ContainerItemsConfiguration.ItemConfiguration duoItem;
        @ConfigField protected ContainerItemsConfiguration.ItemConfiguration trioItem;
        @ConfigField protected ContainerItemsConfiguration.ItemConfiguration quadItem;

        /**
         * Defaults used when no stored configuration replaces them: a 4-row menu titled "Select
         * player mode" of type UNRANKED_PLAYER_MODE, with refresh turned off.
         */
        public UnrankedSelectPlayerModeMenuConfiguration() {
            settings.setType("UNRANKED_PLAYER_MODE");
            settings.setTitle("Select player mode");
            settings.setRows(4);
            settings.setRefreshEnabled(false);
            settings.setRefreshRate(20);
            // Inherited item entries are cleared, so the layout holds only the two entries added
            // below plus the four mode buttons.
            items.clear();

            // Fills the bottom row, column 1 through column 9 of row 4, with black glass panes
            // that have no lore and no actions.
            items.put("bottom-filler", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(
                            InventoryUtil.getPositionRaw(1, 4),
                            InventoryUtil.getPositionRaw(9, 4)
                    ),
                    new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                    1,
                    0,
                    false,
                    "&a",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ));
            // Columns 4 to 6 of the bottom row form a red "Cancel" button; its only action,
            // [CLOSE_INVENTORY], closes the menu.
            items.put("selected-section", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(
                            InventoryUtil.getPositionRaw(4, 4),
                            InventoryUtil.getPositionRaw(6, 4)
                    ),
                    new ComplexMaterial(XMaterial.RED_STAINED_GLASS_PANE),
                    1,
                    0,
                    null,
                    false,
                    true,
                    "&cCancel",
                    Lists.newArrayList("&7Click here to cancel and go back.", "", "&6Left-Click: &eCancel."),
                    Lists.newArrayList("[CLOSE_INVENTORY]")
            ));

            // The four mode buttons sit in row 2 at columns 2, 4, 6 and 8, leaving a gap between
            // them. The sword material rises with team size: wooden, stone, iron, diamond.
            soloItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(2, 2),
                new ComplexMaterial(XMaterial.WOODEN_SWORD),
                1,
                0,
                null,
                false,
                true,
                "&aSolo",
                Lists.newArrayList(
                        "&7Click here to play 1v1 game.",
                        "",
                        "&fHow this works?",
                        "&7You will fight random players and",
                        "&7in case your &f/party &7is not full,",
                        "&7random players will fill your team.",
                        "",
                        "&6Left-Click: &eSelect solo mode."
                ),
                Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
            );
            // Duo button at column 4; its 2v2 lore matches the required party size of 2 used in
            // onRender.
            duoItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(4, 2),
                    new ComplexMaterial(XMaterial.STONE_SWORD),
                    1,
                    0,
                    null,
                    false,
                    true,
                    "&aDuo",
                    Lists.newArrayList(
                            "&7Click here to play 2v2 game.",
                            "",
                            "&fHow this works?",
                            "&7You will fight random players and",
                            "&7in case your &f/party &7is not full,",
                            "&7random players will fill your team.",
                            "",
                            "&6Left-Click: &eSelect duo mode."
                    ),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
            );
            // Trio button at column 6; a party of up to 3 may select it.
            trioItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(6, 2),
                    new ComplexMaterial(XMaterial.IRON_SWORD),
                    1,
                    0,
                    null,
                    false,
                    true,
                    "&aTrio",
                    Lists.newArrayList(
                            "&7Click here to play 3v3 game.",
                            "",
                            "&fHow this works?",
                            "&7You will fight random players and",
                            "&7in case your &f/party &7is not full,",
                            "&7random players will fill your team.",
                            "",
                            "&6Left-Click: &eSelect trio mode."
                    ),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
            );
            // Quad button at column 8, the largest size; every party of up to 4 may pick it.
            quadItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(8, 2),
                    new ComplexMaterial(XMaterial.DIAMOND_SWORD),
                    1,
                    0,
                    null,
                    false,
                    true,
                    "&aQuad",
                    Lists.newArrayList(
                            "&7Click here to play 4v4 game.",
                            "",
                            "&fHow this works?",
                            "&7You will fight random players and",
                            "&7in case your &f/party &7is not full,",
                            "&7random players will fill your team.",
                            "",
                            "&6Left-Click: &eSelect quad mode."
                    ),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1")
            );
        }

        /**
         * Returns a new instance built by the constructor, so the result carries the default
         * values above rather than this instance's current field values.
         */
        @Override
        public UnrankedSelectPlayerModeMenuConfiguration clone() {
            return new UnrankedSelectPlayerModeMenuConfiguration();
        }
    }
}
