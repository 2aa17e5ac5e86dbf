/*
 * Shows a menu in which the viewer picks a ranked team size (solo, duo, trio or quad) and then
 * moves on to the arena menu with that choice. Each render looks up the viewer's party once and
 * builds one button per mode from a copy of its configured item. The party's participant count is
 * checked twice: once to add a warning lore line, and again inside the click handler before
 * anything runs. A permitted click runs the item's configured actions and then opens the
 * "ranked_select_arena_mode" menu with the chosen PlayerMode under the key "playerMode". The
 * nested configuration class supplies the default layout, title and four mode items.
 */
package com.norsavo.phoenixduels.registry.menus.generic.ranked;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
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

public class RankedSelectPlayerModeMenu extends GenericConfigurableLayout<RankedSelectPlayerModeMenu.RankedSelectPlayerModeMenuConfiguration> {
    public RankedSelectPlayerModeMenu(RankedSelectPlayerModeMenuConfiguration configuration) {
        super(configuration);
    }

    @Override
    public void onPrepare(ContainerView containerView) {
    }

    @Override
    public void onRender(RenderViewContext context) {
        // The parent render runs before the four mode buttons are placed.
        super.onRender(context);

        // The result is null when the viewer is in no party, and a null party never blocks a mode.
        // The same party object is captured by all four click handlers built in this render.
        PartyImpl party = Duels.getPartyManager().getPartyOrNull(context.getViewer().getUniqueId());

        // The second-to-last argument is the largest party size the mode accepts. For example, a
        // party of 3 participants gets the warning on solo (3 > 1) and duo (3 > 2), while trio (3
        // > 3 is false) and quad stay selectable.
        setupModeItem(context, party, getConfiguration().getSoloItem(), 1, PlayerMode.RANKED_SOLO);
        setupModeItem(context, party, getConfiguration().getDuoItem(), 2, PlayerMode.RANKED_DUO);
        setupModeItem(context, party, getConfiguration().getTrioItem(), 3, PlayerMode.RANKED_TRIO);
        setupModeItem(context, party, getConfiguration().getQuadItem(), 4, PlayerMode.RANKED_QUAD);
    }

    /**
     * Builds one mode button. itemConfig supplies both the displayed item and the actions run on
     * click, and requiredPartySize caps the party's participant count.
     */
    private void setupModeItem(RenderViewContext context, PartyImpl party, ContainerItemsConfiguration.ItemConfiguration itemConfig, int requiredPartySize, PlayerMode playerMode) {
        // The warning line is appended to this clone rather than to itemConfig, which every render
        // passes in again.
        ContainerItemsConfiguration.ItemConfiguration item = itemConfig.clone();

        // A party larger than the mode's team size cannot select this mode
        if (party != null && party.countParticipants() > requiredPartySize)
            item.getLore().add(this.t("party.errors.many-members")[0]);

        // The size check is repeated at click time because countParticipants is read again from
        // the party object when the viewer clicks. The result can therefore differ from what it
        // was when the lore was drawn.
        this.setItem(context, item, (ctx) -> {
            if (party != null && party.countParticipants() > requiredPartySize) {
                ctx.getViewer().sendMessage(this.t("party.errors.many-members")[0]);
                return;
            }

            // The actions come from the original itemConfig, not the clone. By default this plays
            // the click sound, and it runs before the next menu opens.
            ActionsFacade.executeSerializedActions(Actions.getFactory(), PhoenixDuels.getLegacyInstance(), itemConfig.getActions(), ctx.getViewer());
            // The selected mode travels to the arena menu only through this "playerMode" data
            // entry.
            MenuRegistry.getInstance().getMenu("ranked_select_arena_mode").withData("playerMode", playerMode).open(ctx.getViewer());
        });
    }

    /**
     * Lombok generates the getters that onRender uses to read the four mode items.
     */
    @Getter
    public static class RankedSelectPlayerModeMenuConfiguration extends ContainerConfiguration {
        /**
         * Each mode item is a separate field rather than an entry in the items map, so onRender
         * can attach its own click logic to it.
         */
        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration soloItem;
        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration duoItem;
        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration trioItem;
        @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration quadItem;

        /**
         * Sets the defaults: four rows with refresh disabled, so the menu is only drawn when it
         * renders. The refresh rate is set even though refresh is off.
         */
        public RankedSelectPlayerModeMenuConfiguration() {
            this.settings.setType("RANKED_PLAYER_MODE");
            this.settings.setTitle("Select player mode");
            this.settings.setRows(4);
            this.settings.setRefreshEnabled(false);
            this.settings.setRefreshRate(20);

            // Removes any inherited entries so that only the filler and cancel entries below
            // remain in the generic items map.
            this.items.clear();

            // Black panes span positions (1,4) through (9,4), the last row of the four-row layout,
            // with a colour-code-only name and no lore or actions.
            this.items.put("bottom-filler", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(1, 4), InventoryUtil.getPositionRaw(9, 4)),
                    new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                    1,
                    0,
                    false,
                    "&a",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ));

            // Covers positions (4,4) through (6,4) on that same row. Its only action,
            // [CLOSE_INVENTORY], closes the menu without choosing a mode.
            this.items.put("selected-section", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(4, 4), InventoryUtil.getPositionRaw(6, 4)),
                    new ComplexMaterial(XMaterial.RED_STAINED_GLASS_PANE),
                    1,
                    0,
                    false,
                    "&cCancel",
                    Lists.newArrayList(
                            "&7Click here to cancel and go back.",
                            "",
                            "&6Left-Click: &eCancel."
                    ),
                    Lists.newArrayList(
                            "[CLOSE_INVENTORY]"
                    )
            ));

            // All four mode buttons use the same second position argument, 2, with first arguments
            // 2, 4, 6 and 8. They share the same constructor layout and differ only in sword
            // material, name and lore text.
            this.soloItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(2, 2),
                    new ComplexMaterial(XMaterial.WOODEN_SWORD),
                    1,
                    0,
                    null,
                    false,
                    true,
                    "&aPlay Solo",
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
                    Lists.newArrayList(
                            "[SOUND] UI_BUTTON_CLICK;0.1;1"
                    )
            );

            // Duo button, checked against a party size of 2 in onRender.
            this.duoItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(4, 2),
                    new ComplexMaterial(XMaterial.STONE_SWORD),
                    1,
                    0,
                    null,
                    false,
                    true,
                    "&aPlay Duo",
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
                    Lists.newArrayList(
                            "[SOUND] UI_BUTTON_CLICK;0.1;1"
                    )
            );

            // Trio button, checked against a party size of 3.
            this.trioItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(6, 2),
                    new ComplexMaterial(XMaterial.IRON_SWORD),
                    1,
                    0,
                    null,
                    false,
                    true,
                    "&aPlay Trio",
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
                    Lists.newArrayList(
                            "[SOUND] UI_BUTTON_CLICK;0.1;1"
                    )
            );

            // Quad button, checked against a party size of 4.
            this.quadItem = new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(8, 2),
                    new ComplexMaterial(XMaterial.DIAMOND_SWORD),
                    1,
                    0,
                    null,
                    false,
                    true,
                    "&aPlay Quad",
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
                    Lists.newArrayList(
                            "[SOUND] UI_BUTTON_CLICK;0.1;1"
                    )
            );
        }

        /**
         * Returns a new instance built from the defaults above. Values held by this instance are
         * not carried over to the result.
         */
        @Override
        public RankedSelectPlayerModeMenuConfiguration clone() {
            return new RankedSelectPlayerModeMenuConfiguration();
        }
    }
}
