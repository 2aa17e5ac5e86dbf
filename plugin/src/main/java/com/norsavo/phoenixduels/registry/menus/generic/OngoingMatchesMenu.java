/*
 * Lists the matches currently held by the match manager in a paginated menu and lets a player
 * left-click one to spectate it. onPrepare adds a PaginationComponent built from the pagination
 * section of the configuration: its slots, its alignment, the previous and next controls, and a
 * fallback item for empty slots. On each preparation the component copies the manager's match
 * values, returns the slice for the current page and records the total, which countMaxItems then
 * reports. A click resolves a spectator location and passes the match, the player and that
 * location to the match manager.
 */
package com.norsavo.phoenixduels.registry.menus.generic;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.PaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchTeamPlayer;
import com.norsavo.phoenixduels.registry.SoundRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class OngoingMatchesMenu extends GenericConfigurableLayout<OngoingMatchesMenu.OngoingMatchesMenuConfiguration> {

    public OngoingMatchesMenu(OngoingMatchesMenuConfiguration configuration) {
        super(configuration);
    }

    @Override
    public void onPrepare(ContainerView containerView) {
        addComponent(containerView, this.createPaginationComponent(containerView));
    }

    /**
     * Copies slot, material, custom model data, item model, display name and lore from the
     * previous and next item configurations into PagingData controllers. The component is
     * returned, not added; onPrepare adds it to the view.
     */
    private PaginationComponent createPaginationComponent(ContainerView view) {
        PaginatedContainerConfiguration.PaginationConfiguration paginationConfig = getConfiguration().getPagination();

        ContainerItemsConfiguration.ItemConfiguration previousItem = paginationConfig.getPreviousItem();
        ContainerItemsConfiguration.ItemConfiguration nextItem = paginationConfig.getNextItem();
        PaginationComponent component = new PaginationComponent(
                paginationConfig.getSlots(),
                new PagingData(
                        paginationConfig.getAlignItems(),
                        new PagingData.PaginationController(
                                previousItem.getSlot(),
                                previousItem.getMaterial(),
                                previousItem.getCustomModelData(), previousItem.getItemModel(),
                                previousItem.getDisplayName(),
                                previousItem.getLore()
                        ),
                        new PagingData.PaginationController(
                                nextItem.getSlot(),
                                nextItem.getMaterial(),
                                nextItem.getCustomModelData(), nextItem.getItemModel(),
                                nextItem.getDisplayName(),
                                nextItem.getLore()
                        )
                )
        );

        // The fallback item comes from the fill item configuration. Its click runs the fill item's
        // serialized actions for the viewer of the view passed in.
        component.setFallbackItem(VirtualItem.from(paginationConfig.getFillItem().getMaterial())
                .withDisplayName(paginationConfig.getFillItem().getDisplayName())
                .withLore(paginationConfig.getFillItem().getLore())
                .withCustomModelData(paginationConfig.getFillItem().getCustomModelData())
                .whenClick(c -> ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), paginationConfig.getFillItem().getActions(), view.getViewer())));
        return component;
    }

    /**
     * The class is inner rather than static so its render code can call the enclosing menu through
     * OngoingMatchesMenu.this.
     */
    public class PaginationComponent extends PaginatedList<ArenaMatch> {
        /**
         * This is set only in onPrepareItems, so countMaxItems reports the count from the last
         * preparation and is zero before the first one.
         */
        private int cachedMatchesCount;

        public PaginationComponent(SlotCompound paginationSlots, PagingData paginationData) {
            super(paginationSlots, paginationData);
        }

        @Override
        public List<ArenaMatch> onPrepareItems(RenderViewContext context, int startIndex, int endIndex) {
            // A fresh list is built from the manager's values on every call, so each preparation
            // sees current matches, and the returned subList is a view of this copy. For example,
            // with 20 matches and a requested range of 18 to 36, endIndex becomes 20 and two
            // matches are returned.
            List<ArenaMatch> list = new ArrayList<>(Duels.getMatchsManager().getMatchs().values());
            startIndex = Math.max(0, startIndex);
            endIndex = Math.min(list.size(), endIndex);
            // The page may lie past the end when matches finished since the last render
            if (startIndex > endIndex) {
                startIndex = endIndex;
            }

            // The count is stored before slicing, so it is the full match total, not the page
            // size; with 20 matches it is 20 on every page.
            this.cachedMatchesCount = list.size();

            return list.subList(startIndex, endIndex);
        }

        @Override
        public int countMaxItems() {
            return this.cachedMatchesCount;
        }

        @Override
        public void onRenderItem(RenderViewContext context, int index, VirtualItem item, ArenaMatch match) {
            // The lore names each team player in their team's chat color, then adds a blank line
            // and the click hint.
            List<String> lore = new ArrayList<>();

            lore.add("&7Players:");
            for (MatchTeamPlayer player : match.getTeamsPlayers()) {
                lore.add("&7- " + player.getTeam().getColor().getChatColor() + player.getName());
            }
            lore.add("");
            lore.add("&6Left-Click: &eSpectate");

            item.withItem(match.getMode().getDisplayIcon())
                    .withDisplayName(OngoingMatchesMenu.this.r("&a" + match.getMode().getDisplayName()))
                    .withLore(OngoingMatchesMenu.this.r(lore))
                    .withFlag(Constants.ITEM_FLAGS);
        }

        @Override
        public void onItemClick(ClickViewContext context, int index, ArenaMatch match) {
            if (!context.isLeftClick())
                return;

            Player player = context.getViewer();

            // When the arena has no spectator location, the first team player whose Bukkit player
            // is not null supplies one. Players whose Bukkit player is null are skipped.
            Location location = match.getArena().getSpectatorLocation();
            if (location == null) {
                Iterator<MatchTeamPlayer> it = match.getTeamsPlayers().iterator();

                while (it.hasNext()) {
                    MatchTeamPlayer teamPlayer = it.next();
                    Player p = teamPlayer.getBukkit();
                    if (p == null)
                        continue;

                    location = p.getLocation();
                    break;
                }
            }

            // If neither source gives a location, the click ends without sending any message.
            if (location == null)
                return;

            // Closing the inventory and playing the sound come after joinSpectator inside the try,
            // so they happen only when it does not throw. On an IllegalStateException, its message
            // is sent to the player instead.
            try {
                Duels.getMatchsManager().joinSpectator(match, player, location);
                player.closeInventory();
                SoundRegistry.produceSound(SoundRegistry.SoundType.SPECTATOR_JOIN, 0, player);
            } catch (IllegalStateException ex) {
                Translations.send(player, ex.getMessage());
            }
        }
    }

    public static class OngoingMatchesMenuConfiguration extends PaginatedContainerConfiguration {

        public OngoingMatchesMenuConfiguration() {
            getSettings().setType("ONGOING_MATCHES");
            getSettings().setTitle("Ongoing Matches");
            getSettings().setRows(6);
            // Refresh is turned on here. Because onPrepareItems reads the match manager on every
            // call, a re-render picks up matches that started or finished.
            getSettings().setRefreshEnabled(true);
            getSettings().setRefreshRate(20);

            getPagination().setAlignItems(PaginationSettings.ItemsAlign.CENTER);
            getPagination().setSlots(SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 2), 3, 6));

            // The default fill item is air with an empty action list, so by default empty page
            // slots show nothing and run no actions.
            getPagination().setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(XMaterial.AIR), 0, "", false, "", Lists.newArrayList(), Lists.newArrayList()));
            // The page controls sit at (1, 6) and (9, 6), the two ends of the range the filler
            // below covers, and their lore carries a %page% placeholder.
            getPagination().setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(1, 6)), new ComplexMaterial(XMaterial.ARROW), 1, 0, "", false, "&aPrevious page", Lists.newArrayList("&8(Page %page%)"), Lists.newArrayList()));
            getPagination().setNextItem(new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(9, 6)), new ComplexMaterial(XMaterial.ARROW), 1, 0, "", false, "&aNext page", Lists.newArrayList("&8(Page %page%)"), Lists.newArrayList()));

            this.items.clear();

            this.items.put("filler", new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.fromRange(1, 6, 9, 6), new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE), 1, 0, "", false, "&r", Lists.newArrayList(), Lists.newArrayList()));
            this.items.put("close", new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(5, 6), new ComplexMaterial(XMaterial.FEATHER), 1, 0, "", false, "&cClose", Lists.newArrayList(), Lists.newArrayList("[CLOSE_INVENTORY]")));
        }

        @Override
        public OngoingMatchesMenuConfiguration clone() {
            return new OngoingMatchesMenuConfiguration();
        }
    }
}
