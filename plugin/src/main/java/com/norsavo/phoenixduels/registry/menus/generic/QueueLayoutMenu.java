/*
 * Builds a queue menu with up to two buttons, one for unranked play and one for ranked, each
 * placed only when the global configuration allows that profile type. onRender clones the
 * configured button and adds a warning line when the viewer is a party member who is not the
 * leader, or is already queued. The button's click handler repeats the same checks at click time.
 * When they pass, it runs the button's configured actions and opens the matching player mode menu
 * from the menu registry.
 */
package com.norsavo.phoenixduels.registry.menus.generic;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.MenuRegistry;

import lombok.Getter;

import org.bukkit.entity.Player;

public class QueueLayoutMenu extends GenericConfigurableLayout<QueueLayoutMenu.QueueMenuConfiguration> {

    public QueueLayoutMenu(QueueMenuConfiguration configuration) {
        super(configuration);
    }

    @Override
    public void onPrepare(ContainerView containerView) {
    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);

        Player viewer = context.getViewer();
        // This party lookup only decides which lore is shown. The click handlers look the party up
        // again, since membership can change between render and click.
        PartyImpl party = Duels.getPartyManager().getPartyOrNull(viewer.getUniqueId());

        if (Duels.getConfiguration().getAllowedTypes().contains(ProfileType.UNRANKED)) {
            // The warning line goes onto a clone rather than onto the configured item, and the
            // click handler still reads the configured item for its actions.
            ContainerItemsConfiguration.ItemConfiguration unrankedOverrideItem = getConfiguration().getUnrankedGameItem().clone();
            // The order of these checks matters. A non-leader party member sees only the party
            // warning, even when already queued. The queue warning appears only for a party leader
            // or a player outside any party. Each warning is the first element of the returned
            // array.
            if (party != null && !party.isLeader(viewer)) {
                unrankedOverrideItem.getLore().add(t("party.errors.only-party-owner")[0]);
            } else if (Duels.getMatchsManager().getInQueue().containsKey(viewer.getUniqueId())) {
                unrankedOverrideItem.getLore().add(t("queue.already-in")[0]);
            }

            // Because the checks run again here, the lore warning is only informative. A player
            // who joined a queue or a party after the render is still refused, and the same
            // message is sent to chat.
            setItem(context, unrankedOverrideItem, ctx -> {
                PartyImpl clickParty = Duels.getPartyManager().getPartyOrNull(viewer.getUniqueId());
                if (clickParty != null && !clickParty.isLeader(viewer)) {
                    viewer.sendMessage(t("party.errors.only-party-owner")[0]);
                    return;
                } else if (Duels.getMatchsManager().getInQueue().containsKey(viewer.getUniqueId())) {
                    viewer.sendMessage(t("queue.already-in")[0]);
                    return;
                }

                // The configured actions run before the mode menu opens; by default this is a
                // single sound action.
                ActionsFacade.executeSerializedActions(Actions.getFactory(), getPlugin(), getConfiguration().getUnrankedGameItem().getActions(), ctx.getViewer());
                MenuRegistry.getInstance().getMenu("unranked_select_player_mode").open(ctx.getViewer());
            });
        }

        // The ranked button repeats the unranked steps with its own item, its own actions and the
        // ranked player mode menu. If neither type is allowed, this method places no button.
        if (Duels.getConfiguration().getAllowedTypes().contains(ProfileType.RANKED)) {
            ContainerItemsConfiguration.ItemConfiguration rankedOverrideItem = getConfiguration().getRankedGameItem().clone();
            if (party != null && !party.isLeader(viewer)) {
                rankedOverrideItem.getLore().add(t("party.errors.only-party-owner")[0]);
            } else if (Duels.getMatchsManager().getInQueue().containsKey(viewer.getUniqueId())) {
                rankedOverrideItem.getLore().add(t("queue.already-in")[0]);
            }

            setItem(context, rankedOverrideItem, ctx -> {
                PartyImpl clickParty = Duels.getPartyManager().getPartyOrNull(viewer.getUniqueId());
                if (clickParty != null && !clickParty.isLeader(viewer)) {
                    viewer.sendMessage(t("party.errors.only-party-owner")[0]);
                    return;
                } else if (Duels.getMatchsManager().getInQueue().containsKey(viewer.getUniqueId())) {
                    viewer.sendMessage(t("queue.already-in")[0]);
                    return;
                }

                ActionsFacade.executeSerializedActions(Actions.getFactory(), getPlugin(), getConfiguration().getRankedGameItem().getActions(), ctx.getViewer());
                MenuRegistry.getInstance().getMenu("ranked_select_player_mode").open(ctx.getViewer());
            });
        }
    }

    public static class QueueMenuConfiguration extends ContainerConfiguration {
        @Getter @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration unrankedGameItem;

        @Getter @ConfigField
        protected ContainerItemsConfiguration.ItemConfiguration rankedGameItem;

        /**
         * There are three rows and refresh is off, so the warning lines are only as current as the
         * last render.
         */
        public QueueMenuConfiguration() {
            getSettings().setType("QUEUE");
            getSettings().setTitle("Queue Options");
            getSettings().setRows(3);
            getSettings().setRefreshEnabled(false);
            getSettings().setRefreshRate(20);

            // The two buttons default to positions (4, 2) and (6, 2) and share the same
            // click-sound action.
            this.unrankedGameItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(4, 2), new ComplexMaterial(XMaterial.SLIME_BALL), 1, 0, false, "&aPlay Unranked Game", Lists.newArrayList("&7By clicking here you will", "&7be able to play unranked game where", "&7you can invite your friends.", "", "&fWhat is an unranked game?", "&7Unranked matchs allow you and your", "&7friends to fight against unknown", "&7players but you don't have ELO.", "", "&6Left-Click: &ePlay Unranked Game."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
            this.rankedGameItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(6, 2), new ComplexMaterial(XMaterial.MAGMA_CREAM), 1, 0, false, "&aPlay Ranked Game", Lists.newArrayList("&7By clicking here you will", "&7be able to play ranked game where", "&7you can invite your friends.", "", "&fWhat is a ranked game?", "&7Ranked matchs allow you and your", "&7friends to fight against unknown", "&7players and rise in ELO.", "", "&6Left-Click: &ePlay Ranked Game."), Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
        }

        @Override
        public QueueMenuConfiguration clone() {
            return new QueueMenuConfiguration();
        }
    }
}
