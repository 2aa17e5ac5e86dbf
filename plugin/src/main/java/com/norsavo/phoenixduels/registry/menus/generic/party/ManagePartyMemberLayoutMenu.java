/*
 * Builds the screen a party leader uses to manage one target member, with a promote-to-leader
 * button and a kick button. On each render the viewer's party is looked up in the party lookup
 * table. Each button's lore and click result depend on whether the viewer leads that party and,
 * for kick, whether the target is a leader. Clicks check leadership again, find the target by its
 * stored id, call the parties facade and then open the menu registered as "party". Both buttons go
 * through setItem, which turns a single-slot configuration into a rendered item with its click
 * handler.
 */
package com.norsavo.phoenixduels.registry.menus.generic.party;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.configurations.menus.party.PartyManageMemberMenuConfiguration;
import com.norsavo.phoenixduels.facades.PartiesFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.MenuRegistry;

import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

public class ManagePartyMemberLayoutMenu extends GenericConfigurableLayout<PartyManageMemberMenuConfiguration> {
    /**
     * Id of the member this screen acts on. The party itself is not stored; it is read again from
     * the viewer on every render.
     */
    private final UUID playerUniqueId;

    public ManagePartyMemberLayoutMenu(PartyManageMemberMenuConfiguration configuration, UUID playerUniqueId) {
        super(configuration);
        this.playerUniqueId = playerUniqueId;
    }

    @Override
    public void onPrepare(ContainerView containerView) {

    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);
        Player viewer = context.getViewer();

        // The party is found through the viewer's id, not the target's. A viewer who has no party
        // gets only the base layout, with neither button drawn.
        PartyImpl party = PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE.get(viewer.getUniqueId());
        if(party == null) return;
        preparePromoteToLeader(context, party);
        prepareKickMember(context, party);
    }

    public void preparePromoteToLeader(RenderViewContext context, PartyImpl party){
        String errorMessage = null;
        if(!party.isLeader(context.getViewer())){
            errorMessage = "§cYou don't have permission to do this.";
        }

        // The error line is added to the clone obtained here rather than to the configured item
        // returned by getConfiguration.
        ContainerItemsConfiguration.SingleSlotItemConfiguration item = getConfiguration().getPromoteToLeaderItem().clone();
        if(errorMessage != null) item.getLore().add(errorMessage);

        // errorMessage can be assigned twice, so it is not effectively final and the lambda cannot
        // capture it; this copy can be captured.
        String t = errorMessage;
        setItem(context, item, ctx -> {
            // Permission is decided at render time and checked again on click.
            if(t != null){
                ctx.getViewer().sendMessage(t);
                return;
            }
            // Leadership can change between render and click, so a viewer who led at render time
            // is checked again here.
            if(!party.isLeader(ctx.getViewer())){
                ctx.getViewer().sendMessage("§cYou don't have permission to do this.");
                return;
            }
            Participant participant = party.getParticipant(playerUniqueId);
            // A target who has left the party since the render is ignored, and no message is sent.
            if(participant == null) return;
            PartiesFacade.promotePlayer(party, participant.getUniqueId());
            MenuRegistry.getInstance().getMenu("party").open(ctx.getViewer());
        });
    }

    public void prepareKickMember(RenderViewContext context, PartyImpl party){
        String errorMessage = null;
        if(!party.isLeader(context.getViewer())){
            errorMessage = "§cYou don't have permission to do this.";
        }
        else if(party.isLeader(playerUniqueId)){
            errorMessage = "§cYou can't kick the leader.";
        }

        ContainerItemsConfiguration.SingleSlotItemConfiguration item = getConfiguration().getKickMemberItem().clone();
        if(errorMessage != null) item.getLore().add(errorMessage);

        String t = errorMessage;
        setItem(context, item, ctx -> {
            if(t != null){
                ctx.getViewer().sendMessage(t);
                return;
            }
            if(!party.isLeader(ctx.getViewer())){
                ctx.getViewer().sendMessage("§cYou don't have permission to do this.");
                return;
            }
            Participant participant = party.getParticipant(playerUniqueId);
            if(participant == null) return;
            PartiesFacade.kickPlayer(party, participant.getUniqueId());
            MenuRegistry.getInstance().getMenu("party").open(ctx.getViewer());
        });
    }

    private void setItem(RenderViewContext context, ContainerItemsConfiguration.SingleSlotItemConfiguration item, Consumer<ClickViewContext> consumer){
        // An empty configured name becomes the colour-reset code §r instead of an empty string.
        String displayName = item.getDisplayName().length() == 0 ? "§r" : item.getDisplayName();
        VirtualItem virtualItem = VirtualItem.from(item.getMaterial())
                .withCustomModelData(item.getCustomModelData())
                .withDisplayName(displayName)
                .withLore(item.getLore())
                .withFlag(Constants.ITEM_FLAGS);
        // The consumer is bound to the configured slot and runs when that slot is clicked.
        context.setSlot(item.getSlot(), virtualItem.getItemBuilder(), consumer);
    }
}
