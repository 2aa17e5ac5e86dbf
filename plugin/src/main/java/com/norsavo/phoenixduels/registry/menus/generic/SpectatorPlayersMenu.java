/*
 * Shows a paginated list of the connected team players in the match the viewer belongs to, found
 * through ArenaMatch.PLAYER_LOOKUP_TABLE. onPrepare registers one PaginationComponent, built from
 * the configured slots and the previous-page, next-page and fill items. For each page, the
 * component takes a slice of the current player list and renders each player as a wool block in
 * their team colour, with health, ping and team shown. A left click closes the inventory and
 * teleports the viewer to that player. The component stores the total player count while preparing
 * items, and countMaxItems reports that stored value.
 */
package com.norsavo.phoenixduels.registry.menus.generic;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.PaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class SpectatorPlayersMenu extends GenericConfigurableLayout<SpectatorPlayersMenu.SpectatorPlayersMenuConfiguration> {

    public SpectatorPlayersMenu(SpectatorPlayersMenu.SpectatorPlayersMenuConfiguration configuration) {
        super(configuration);
    }

    /**
     * Returns null when the viewer has no entry in the lookup table, which means they are not part
     * of any match.
     */
    private ArenaMatch resolveMatch(Player viewer) {
        MatchAbstractPlayer matchPlayer = ArenaMatch.PLAYER_LOOKUP_TABLE.get(viewer.getUniqueId());
        return matchPlayer == null ? null : matchPlayer.getMatch();
    }

    /**
     * Light and dark shades of a colour map to the same wool, and aqua maps to light blue wool.
     * Any colour without a case, including one added later to TeamColor, falls back to white wool.
     */
    private XMaterial teamIcon(TeamColor color) {
        switch (color) {
            case RED: case DARK_RED:       return XMaterial.RED_WOOL;
            case BLUE: case DARK_BLUE:     return XMaterial.BLUE_WOOL;
            case GREEN: case DARK_GREEN:   return XMaterial.GREEN_WOOL;
            case YELLOW:                   return XMaterial.YELLOW_WOOL;
            case ORANGE:                   return XMaterial.ORANGE_WOOL;
            case PINK:                     return XMaterial.PINK_WOOL;
            case PURPLE: case DARK_PURPLE: return XMaterial.PURPLE_WOOL;
            case AQUA: case DARK_AQUA:     return XMaterial.LIGHT_BLUE_WOOL;
            case BLACK:                    return XMaterial.BLACK_WOOL;
            case GRAY: case DARK_GRAY:     return XMaterial.GRAY_WOOL;
            default:                       return XMaterial.WHITE_WOOL;
        }
    }

    /**
     * The class is an inner, non-static class so that it can call the outer menu's resolveMatch,
     * teamIcon and r.
     */
    public class PaginationComponent extends PaginatedList<MatchTeamPlayer> {

        /**
         * Written by each onPrepareItems call and read by countMaxItems. It holds the total number
         * of players across all pages, not the size of the current page, and stays zero until the
         * first prepare.
         */
        private int cachedPlayersCount;

        public PaginationComponent(SlotCompound slots, PagingData paging) {
            super(slots, paging);
        }

        @Override
        public List<MatchTeamPlayer> onPrepareItems(RenderViewContext context, int startAt, int endAt) {
            ArenaMatch match = resolveMatch(context.getViewer());

            // When there is no match, the count is reset to zero so that stale totals from an
            // earlier render don't drive the page controls.
            if (match == null) {
                this.cachedPlayersCount = 0;
                return Lists.newArrayList();
            }

            // The players are copied into a new list, so the returned subList is a view of this
            // copy and not of the match's own collection.
            List<MatchTeamPlayer> players = new ArrayList<>(match.getTeamsConnectedPlayers());
            // The bounds are clamped so subList cannot throw. For example, with 10 players and a
            // page asking for 14 to 21, endAt becomes 10 and then startAt becomes min(14, 10) =
            // 10, which gives an empty page.
            startAt = Math.max(0, startAt);
            endAt = Math.min(players.size(), endAt);
            startAt = Math.min(startAt, endAt);

            // The full size is stored here, not the slice length, so the paging controls can tell
            // whether more pages exist.
            this.cachedPlayersCount = players.size();
            return players.subList(startAt, endAt);
        }

        @Override public int countMaxItems() { return cachedPlayersCount; }

        @Override
        public void onRenderItem(RenderViewContext context, int index, VirtualItem virtualItem, MatchTeamPlayer player) {
            Player bukkit = player.getBukkit();
            // A player with no Bukkit entity shows 0 for both ping and health. The ping is read
            // through the NMS wrapper, not through the Bukkit API.
            int ping = bukkit == null ? 0 : Utilities.getNMSFactory().wrapPlayer(bukkit).getPing();
            // Health is rounded to the nearest whole number, so 17.6 is shown as 18.
            int health = bukkit == null ? 0 : (int) Math.round(bukkit.getHealth());
            TeamColor color = player.getTeam().getColor();

            List<String> lore = Lists.newArrayList(
                    "&eHealth: &a" + health + " ❤",
                    "&eTeam: " + color.getChatColor() + color.getName(),
                    "",
                    "&6Left-Click: &eTeleport"
            );

            // The provided virtual item is filled in place: wool in the team's colour, the name
            // with ping in brackets, and the lore passed through r.
            virtualItem
                    .withItem(teamIcon(color))
                    .withDisplayName(r("&a" + player.getName() + " &7(" + ping + ")"))
                    .withLore(r(lore))
                    .withFlag(Constants.ITEM_FLAGS);
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, MatchTeamPlayer player) {
            // Only left clicks act; any other click type is ignored.
            if (!context.isLeftClick()) return;

            Player target = player.getBukkit();
            // Nothing happens if the listed player no longer has a Bukkit entity or has gone
            // offline since the page was rendered.
            if (target == null || !target.isOnline()) return;

            Player viewer = context.getViewer();
            // The inventory is closed before the teleport, so the viewer is not left with the menu
            // open at the new location.
            viewer.closeInventory();
            viewer.teleport(target.getLocation());
        }
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Exactly one pagination component is added for each view that is prepared.
        addComponent(view, createPaginationComponent(view));
    }

    /**
     * Reads the pagination configuration once and copies the slot, material, model data, item
     * model, name and lore of the previous and next items into paging controllers. The fill item's
     * click actions run for the viewer of the view captured here.
     */
    private PaginationComponent createPaginationComponent(ContainerView view) {
        PaginatedContainerConfiguration.PaginationConfiguration config = getConfiguration().getPagination();

        ContainerItemsConfiguration.ItemConfiguration previousItem = config.getPreviousItem();
        ContainerItemsConfiguration.ItemConfiguration nextItem = config.getNextItem();

        PaginationComponent component = new PaginationComponent(
                config.getSlots(),
                new PagingData(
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
                )
        );

        // Empty pagination slots show the configured fill item
        component.setFallbackItem(VirtualItem.from(config.getFillItem().getMaterial())
                .withDisplayName(config.getFillItem().getDisplayName())
                .withLore(config.getFillItem().getLore())
                .withCustomModelData(config.getFillItem().getCustomModelData())
                .whenClick(c -> ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), config.getFillItem().getActions(), view.getViewer())));
        return component;
    }

    /**
     * Holds the default layout: four rows refreshed at rate 20, centred pagination slots,
     * invisible fill items, arrow paging buttons and a barrier close button.
     */
    public static class SpectatorPlayersMenuConfiguration extends PaginatedContainerConfiguration {

        public SpectatorPlayersMenuConfiguration() {
            settings.setType("SPECTATOR_PLAYERS");
            settings.setTitle("&8Match Players");
            settings.setRows(4);
            // Refresh is on, so the health and ping shown in the list are redrawn periodically
            // while the menu is open.
            settings.setRefreshEnabled(true);
            settings.setRefreshRate(20);

            pagination.setAlignItems(PaginationSettings.ItemsAlign.CENTER);
            pagination.setSlots(SlotCompound.fromGrid(10, 2, 7));

            // The fill item is air with an empty name and no actions, so empty pagination slots
            // stay blank.
            pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(XMaterial.AIR), 0, "", false, "", Lists.newArrayList(), Lists.newArrayList()));

            pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(1, 4)),
                    new ComplexMaterial(XMaterial.ARROW),
                    1,
                    0,
                    "",
                    false,
                    "&aPrevious page",
                    Lists.newArrayList(
                            "&8(Page %page%)"
                    ),
                    Lists.newArrayList()
            ));

            pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(9, 4)),
                    new ComplexMaterial(XMaterial.ARROW),
                    1,
                    0,
                    "",
                    false,
                    "&aNext page",
                    Lists.newArrayList(
                            "&8(Page %page%)"
                    ),
                    Lists.newArrayList()
            ));

            // The inherited items are cleared, so the close button is the only fixed item by
            // default.
            items.clear();
            items.put("close", new ContainerItemsConfiguration.ItemConfiguration(
                    SlotCompound.from(5, 4),
                    new ComplexMaterial(XMaterial.BARRIER),
                    1,
                    0,
                    "",
                    false,
                    "&cClose",
                    Lists.newArrayList(),
                    Lists.newArrayList("[CLOSE_INVENTORY]")
            ));

        }

        /**
         * Returns a new instance built with the constructor defaults.
         */
        @Override
        public SpectatorPlayersMenuConfiguration clone() {
            return new SpectatorPlayersMenuConfiguration();
        }

    }

}
