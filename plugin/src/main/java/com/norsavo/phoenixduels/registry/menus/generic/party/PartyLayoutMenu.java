/*
 * Shows the entry menu for players who are not in a party, and its only action creates one. When
 * the menu opens, onOpen looks up the viewer's party and, if they already have one, sends them to
 * the "party_info" menu and stops this menu from opening. Otherwise onRender draws the configured
 * items plus the create button. Clicking that button gets or creates the party, runs the button's
 * configured actions, then opens "party_info". Only the create button is wired to Java logic; the
 * other items come from the configuration's item map.
 */
package com.norsavo.phoenixduels.registry.menus.generic.party;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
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

import org.bukkit.entity.Player;

public class PartyLayoutMenu extends GenericConfigurableLayout<PartyLayoutMenu.PartyMenuConfiguration> {
    public PartyLayoutMenu(PartyMenuConfiguration configuration) {
        super(configuration);
    }

    @Override
    public void onPrepare(ContainerView containerView) {
    }

    @Override
    public void onOpen(OpenViewContext context) {
        Player player = context.getViewer();
        PartyImpl party = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());
        // Players already in a party are redirected to the party info menu
        if (party != null) {
            MenuRegistry.getInstance().getMenu("party_info").open(player);
            // Cancelling after opening "party_info" stops this menu from being shown on top of it,
            // so a party member never sees the create button.
            context.setCancelled(true);
            return;
        }

        super.onOpen(context);
    }

    @Override
    public void onRender(RenderViewContext context) {
        // The superclass renders the map-based items (filler, close, placeholder) first; the
        // create button is placed separately because it is a dedicated field rather than a map
        // entry.
        super.onRender(context);

        Player player = context.getViewer();
        setItem(context, getConfiguration().getCreatePartyItem(), ctx -> {
            // The party exists before the configured actions run and before "party_info" opens, so
            // that menu finds a party for the viewer instead of bouncing them back.
            Duels.getPartyManager().getOrCreateParty(player);
            // Runs whatever actions are configured on the create item, which by default is only
            // the click sound, for the viewer who clicked.
            ActionsFacade.executeSerializedActions(
                    Actions.getFactory(),
                    getPlugin(),
                    getConfiguration().getCreatePartyItem().getActions(),
                    ctx.getViewer()
            );
            MenuRegistry.getInstance().getMenu("party_info").open(ctx.getViewer());
        });
    }

    @Getter
    public static class PartyMenuConfiguration extends ContainerConfiguration {
        /**
         * Loaded from the menu's configuration under its field name, so server owners can move or
         * restyle the button without changing its click behaviour.
         */
        @ConfigField
        private final ItemConfiguration createPartyItem;

        public PartyMenuConfiguration() {
            // Defaults for a 4-row menu with refresh enabled at a rate of 20; all of these can be
            // overridden by the loaded configuration.
            this.settings.setType("PARTY");
            this.settings.setTitle("Party");
            this.settings.setRows(4);
            this.settings.setRefreshEnabled(true);
            this.settings.setRefreshRate(20);

            // Clearing first means the map holds only the entries below, in insertion order,
            // before any loaded configuration is applied.
            this.items.clear();
            // fromRange(1, 4, 9, 4) covers columns 1 to 9 of row 4, the bottom row of this 4-row
            // menu.
            this.items.put("bottom-filler", new ItemConfiguration(
                    SlotCompound.fromRange(1, 4, 9, 4),
                    new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE),
                    1,
                    0,
                    false,
                    "&a",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ));
            this.items.put("close", new ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(5, 4)),
                    new ComplexMaterial(XMaterial.FEATHER),
                    1,
                    0,
                    false,
                    "&cClose",
                    Lists.newArrayList(
                            "&7Click here to close."
                    ),
                    Lists.newArrayList(
                            "[CLOSE_INVENTORY]"
                    )
            ));
            this.items.put("unknown", new ItemConfiguration(
                    SlotCompound.from(6, 2),
                    new ComplexMaterial(XMaterial.GRAY_STAINED_GLASS_PANE),
                    1,
                    0,
                    false,
                    "&7",
                    Lists.newArrayList(),
                    Lists.newArrayList()
            ));
            this.createPartyItem = new ItemConfiguration(
                    SlotCompound.from(4, 2),
                    new ComplexMaterial(XMaterial.NETHER_STAR),
                    1,
                    0,
                    false,
                    "&aCreate Party",
                    Lists.newArrayList(
                            "&7Click here to create a party.",
                            "&7This party will allow you to play",
                            "&7dueling games together with friends.",
                            "",
                            "&6Left-Click: &eCreate Party."
                    ),
                    Lists.newArrayList(
                            "[SOUND] UI_BUTTON_CLICK;0.1;1"
                    )
            );
        }

        @Override
        public PartyMenuConfiguration clone() {
            // Returns an instance built from the constructor defaults above.
            return new PartyMenuConfiguration();
        }
    }
}
