/*
 * Lists online players a party leader can invite, a page at a time, with a name filter typed in
 * chat and kept in the view's metadata. The pagination component is added in onPrepare. Each
 * render makes it load its items through fetchItems, shows a no-records item when nothing matches,
 * then draws the filter button. fetchItems drops current participants, players whose cached data
 * rejects party requests, and names that don't contain the filter. Clicking a listed player sends
 * the invite, then opens the parent layout or closes the inventory.
 */
package com.norsavo.phoenixduels.registry.menus.generic.party;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.configurations.menus.party.PartyInvitePlayerMenuConfiguration;
import com.norsavo.phoenixduels.facades.PartiesFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.managers.players.PlayerData;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class PartyInvitePlayerLayoutMenu extends GenericConfigurableLayout<PartyInvitePlayerMenuConfiguration> {
    /**
     * Metadata key for the current filter text on a container view, so each open view keeps its
     * own filter.
     */
    private static final String FILTER_KEY = "party.invite.menu.filter";

    private final PartyImpl party;
    /**
     * Layout reopened after an invite. When it is null, the inventory is closed instead.
     */
    private final ContainerLayout parent;
    public PartyInvitePlayerLayoutMenu(PartyInvitePlayerMenuConfiguration configuration,
                                       PartyImpl party,
                                       ContainerLayout parent) {
        super(configuration);
        this.party = party;
        this.parent = parent;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, "pagination", createPaginationComponent(view));
    }

    @Deprecated
    @Override
    public void onRender(RenderViewContext context) {
        // onPreRender is run here so the cached item list is filled before the emptiness check and
        // before the base render.
        SimplePaginatedList<Player> pagination = (SimplePaginatedList<Player>) getComponentOrNull(context.getContainerView(), "pagination");
        pagination.onPreRender(context);
        if(pagination.getCachedItems().isEmpty()){
            pagination.setVisible(false);
            // With nothing to show, the list is hidden and the no-records item is drawn; clicking
            // it runs its configured actions for the clicker.
            setItem(context, getConfiguration().getNoRecords(), click -> ActionsFacade.executeSerializedActions(
                    Actions.getFactory(),
                    getPlugin(),
                    getConfiguration().getNoRecords().getActions(),
                    click.getViewer()
            ));
        }
        else pagination.setVisible(true);
        super.onRender(context);
        String currentFilter = getFilter(context.getContainerView());
        // With no filter set, the button shows the translated "none" label in place of %filter%.
        if(currentFilter == null) currentFilter = t("labels.none")[0];
        setItem(context, r(getConfiguration().getPlayerFilter(), "%filter%", currentFilter), click -> {
            // The player comes from the render context, so prompts and messages go to the viewer
            // this view was rendered for.
            Player player = context.getViewer();
            if(click.isLeftClick()){
                Translations.send(player, t("editor.messages.write-in-chat")[0]);
                // The inventory is closed so the player can type, and the reply callback reopens
                // this same view.
                player.closeInventory();
                TextReader.askForInput(Translations.getProvider(), player, filter -> {
                    // A null reply leaves the filter unchanged but still reopens the view. If
                    // storing the filter throws, the error is sent and the view stays closed.
                    if(filter != null){
                        try{
                            setFilter(context.getContainerView(), filter);
                            Translations.send(player, t("editor.messages.value-updated")[0]);
                        }
                        catch (Exception e){
                            Translations.error(player, e);
                            return;
                        }
                    }
                    open(context.getContainerView());
                });
            }
            else if(click.isRightClick()){
                // Right-click clears the filter and redraws in place, without closing the
                // inventory.
                setFilter(context.getContainerView(), null);
                context.getContainerView().updateView();
            }
            // Runs on every click of the filter button. On left-click it runs as soon as the chat
            // prompt opens, not after the reply.
            ActionsFacade.executeSerializedActions(Actions.getFactory(), getPlugin(), getConfiguration().getPlayerFilter().getActions(), player);
        });
    }

    private SimplePaginatedList<Player> createPaginationComponent(ContainerView view) {
        return new SimplePaginatedList<Player>(
                getConfiguration().getPagination().getSlots(),
                getPagingData(),
                this::fetchItems
        )
                .setOnItemRender((context, slot, itemBuilder, player) -> {
                    String filter = getFilter(context.getContainerView());
                    ContainerItemsConfiguration.NonSlotItemConfiguration item = getConfiguration().getPlayerItem();

                    // Determine item type
                    if(item.getMaterial().getMaterial() == XMaterial.PLAYER_HEAD)
                        itemBuilder.withItem(ItemBuilder.of(XMaterial.PLAYER_HEAD).setHeadOwner(player));
                    else itemBuilder.withItem(item.getMaterial());

                    String displayName = item.getDisplayName().isEmpty() ? "§r" : item.getDisplayName();

                    // Compile item
                    itemBuilder
                            .withDisplayName(r(displayName, "%player%", "§a" + highlightFilter(player.getName(), filter, ChatColor.GREEN)))
                            .withCustomModelData(item.getCustomModelData())
                            .withLore(item.getLore())
                            .withFlag(Constants.ITEM_FLAGS);
                })
                .setOnItemClick((context, slot, player) -> {
                    // A player who went offline after the page was built is not invited; the view
                    // is refreshed instead.
                    if(!player.isOnline())
                        updateView(view);
                    else if(!party.isParticipant(player.getUniqueId()) && party.isLeader(context.getViewer())){
                        try{
                            PartiesFacade.invitePlayer(party, player);
                            ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), getConfiguration().getPlayerItem().getActions(), context.getViewer());
                        }
                        catch(IllegalArgumentException e){
                            context.getViewer().sendMessage("§c" + e.getMessage());
                        }
                        if(parent == null) context.getViewer().closeInventory();
                        else parent.open(context.getViewer());
                    }
                });
    }

    private List<Player> fetchItems(ContainerView view) {
        String filter = getFilter(view);

        List<Player> list = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Uses the participants map, so anyone already in the party is left out.
            if(!party.getParticipants().containsKey(player.getUniqueId()))
                list.add(player);
        }
        // Filter out players rejecting party requests
        list.removeIf(player -> {
            // Players without cached data are kept. Only cached data flagged as rejecting party
            // requests removes a player.
            PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, false);
            return data != null && data.isRejectingPartyRequest();
        });
        if(filter != null)
            list.removeIf(player -> !player.getName().toLowerCase().contains(filter.toLowerCase()));
        return list;
    }

    public static String highlightFilter(String playerName, String filter, ChatColor reset) {
        // A null or empty filter returns the name unchanged.
        if (filter == null || filter.isEmpty()) return playerName;
        int filterLen          = filter.length();
        StringBuilder stringBuilder    = new StringBuilder(playerName.length() + filterLen * 2);

        // Scans left to right and highlights each non-overlapping case-insensitive match, keeping
        // the name's own letter case. For example, "StevenSt" with filter "st" gives §e, St,
        // reset, "even", §e, St, reset.
        for (int i = 0; i < playerName.length(); i++) {
            char c = playerName.charAt(i);
            // The bounds test keeps substring inside the name, so a tail shorter than the filter
            // is copied character by character.
            if (i <= playerName.length() - filterLen &&
                    playerName.substring(i, i + filterLen).equalsIgnoreCase(filter)) {
                stringBuilder.append("§e"); // highlight color (yellow)
                stringBuilder.append(playerName, i, i + filterLen); // preserves original case
                stringBuilder.append(reset); // reset to base color
                // Together with the loop's own increment, this moves i just past the match, so
                // matches never overlap.
                i += filterLen - 1; // skip over the matched portion
            } else {
                stringBuilder.append(c);
            }
        }

        return stringBuilder.toString();
    }

    private PagingData getPagingData() {
        PaginatedContainerConfiguration.PaginationConfiguration config = getConfiguration().getPagination();
        ContainerItemsConfiguration.ItemConfiguration previousItem = config.getPreviousItem();
        ContainerItemsConfiguration.ItemConfiguration nextItem = config.getNextItem();
        // Copies the slot, material, model data, item model, name and lore of the configured
        // previous and next items into the two paging controllers.
        return new PagingData(
                config.getAlignItems(),
                new PagingData.PaginationController(
                        previousItem.getSlot(),
                        previousItem.getMaterial(),
                        previousItem.getCustomModelData(),
                        previousItem.getItemModel(),
                        previousItem.getDisplayName(),
                        previousItem.getLore()
                ),
                new PagingData.PaginationController(
                        nextItem.getSlot(),
                        nextItem.getMaterial(),
                        nextItem.getCustomModelData(),
                        nextItem.getItemModel(),
                        nextItem.getDisplayName(),
                        nextItem.getLore()
                )
        );
    }

    /**
     * Returns null when the view holds no filter value.
     */
    public String getFilter(ContainerView view){
        return view.getMetadataOrNull(FILTER_KEY, String.class);
    }

    public void setFilter(ContainerView view, String filter){
        view.setMetadata(FILTER_KEY, filter, true);
    }
}
