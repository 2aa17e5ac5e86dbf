/*
 * Lists, page by page, the enabled maps whose allowed mode ids contain the given mode's
 * identifier. Clicking a map hands it to onSelect; the back button runs its actions and hands over
 * null. The list is built from the maps manager through maps, and onRender primes it so an empty
 * result hides the list and shows the empty item instead. The menu neither closes nor reopens
 * anything itself; the callback decides what is shown next.
 */
package com.norsavo.phoenixduels.registry.menus.generic.duel;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.modes.Mode;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.Getter;

import org.bukkit.entity.Player;

/**
 * Paged list of the enabled maps that allow the chosen mode. A click hands the map to onSelect;
 * the back button hands over null, which callers take as "keep the previous choice". The caller
 * reopens its own menu from the callback.
 */
public class SelectMapMenu extends GenericConfigurableLayout<SelectMapMenu.SelectMapMenuConfiguration> {

    /**
     * onSelect is called on each map click and each back click; mode filters the list and must not
     * be null, as maps reads its identifier.
     */
    private final Consumer<Map> onSelect;
    private final Mode mode;

    public SelectMapMenu(SelectMapMenuConfiguration configuration, Consumer<Map> onSelect, Mode mode) {
        super(configuration);
        this.onSelect = onSelect;
        this.mode = mode;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Each row uses a clone of the map's own icon with the configured name and lore; %arenas%
        // is the count from MatchFacade.countAvailableArenas.
        SimplePaginatedList<Map> list = createSimplePagination(getConfiguration(), Map.class, this::maps)
                .setOnItemRender((context, index, item, map) -> {
                    Object[] values = {"%display_name%", map.getDisplayName(), "%identifier%", map.getIdentifier(),
                            "%arenas%", MatchFacade.countAvailableArenas(map)};
                    item.withItem(map.getDisplayIcon().clone())
                            .withDisplayName(r(getConfiguration().getMapItem().getDisplayName(), values))
                            .withLore(r(getConfiguration().getMapItem().getLore(), values))
                            .withFlag(Constants.ITEM_FLAGS);
                })
                .setOnItemClick((context, index, map) -> onSelect.accept(map));
        // The map click only calls onSelect, so this menu stays open unless the callback replaces
        // it.
        addComponent(view, "maps", list);
    }

    private List<Map> maps(ContainerView view) {
        // A map is listed only when it is enabled and its allowed mode ids contain this mode's
        // identifier.
        return Duels.getMapsManager().getMaps().stream()
                .filter(map -> map.isEnabled() && map.getAllowedModeIds().contains(mode.getIdentifier()))
                .collect(Collectors.toList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onRender(RenderViewContext context) {
        SimplePaginatedList<Map> list = (SimplePaginatedList<Map>) getComponentOrNull(context.getContainerView(), "maps");
        // Primed first so getCachedItems holds the filtered maps before visibility is decided.
        list.onPreRender(context);
        boolean empty = list.getCachedItems().isEmpty();
        list.setVisible(!empty);
        super.onRender(context);

        // With no matching maps the empty item takes the list's place; its click only runs its
        // configured actions.
        if (empty) setItem(context, getConfiguration().getEmptyItem(), ctx -> run(getConfiguration().getEmptyItem(), ctx.getViewer()));
        // The back button runs its own actions before calling onSelect with null.
        setItem(context, getConfiguration().getBackItem(), ctx -> {
            run(getConfiguration().getBackItem(), ctx.getViewer());
            onSelect.accept(null);
        });
    }

    /**
     * Runs the item's serialized actions for the viewer through this layout's actions factory and
     * plugin.
     */
    private void run(ContainerItemsConfiguration.ItemConfiguration item, Player viewer) {
        ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), item.getActions(), viewer);
    }

    /**
     * Defaults for this menu, readable from the mode file through the ConfigField paths map, empty
     * and back.
     */
    @Getter
    public static class SelectMapMenuConfiguration extends PaginatedContainerConfiguration {

        /**
         * Name and lore of each map; the icon is the map's own. %display_name%, %identifier% and
         * %arenas% (free arenas) are filled in.
         */
        @ConfigField(path = "map")
        protected ContainerItemsConfiguration.NonDisplayBasicItemConfiguration mapItem;

        /**
         * Shown only when no enabled map allows the mode.
         */
        @ConfigField(path = "empty")
        protected ContainerItemsConfiguration.ItemConfiguration emptyItem;

        /**
         * Clicked to leave without picking; callers receive null.
         */
        @ConfigField(path = "back")
        protected ContainerItemsConfiguration.ItemConfiguration backItem;

        /**
         * Four rows, with automatic refresh turned off; the menu redraws only when asked.
         */
        public SelectMapMenuConfiguration() {
            settings.setType("SELECT_MAP");
            settings.setTitle("Select map");
            settings.setRows(4);
            settings.setRefreshEnabled(false);
            settings.setRefreshRate(20);

            // Items fill the page slots from the left, so a partly filled page leaves its gaps on
            // the right.
            pagination.setAlignItems(PaginationSettings.ItemsAlign.LEFT);
            // Seven maps per page on row 2, between the arrows in columns 1 and 9.
            pagination.setSlots(SlotCompound.fromGrid(InventoryUtil.getPositionRaw(2, 2), 1, 7));
            // Fills page slots left without a map.
            pagination.setFillItem(new ContainerItemsConfiguration.NonSlotItemConfiguration(new ComplexMaterial(XMaterial.GRAY_STAINED_GLASS_PANE), 0, "", false, "&7Empty Slot", Lists.newArrayList(), Lists.newArrayList()));
            // The page arrows sit in columns 1 and 9 of row 2, at either end of the map slots.
            pagination.setPreviousItem(new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(1, 2)), new ComplexMaterial(XMaterial.ARROW), 1, 0, false,
                    "&aPrevious page", Lists.newArrayList("&8(Page %page%)"), Lists.newArrayList()));
            pagination.setNextItem(new ContainerItemsConfiguration.ItemConfiguration(new SlotCompound(InventoryUtil.getPositionRaw(9, 2)), new ComplexMaterial(XMaterial.ARROW), 1, 0, false,
                    "&aNext page", Lists.newArrayList("&8(Page %page%)"), Lists.newArrayList()));

            // The inherited items are cleared so only the bottom filler is added.
            items.clear();
            items.put("bottom-filler", new ContainerItemsConfiguration.ItemConfiguration(
                    new SlotCompound(InventoryUtil.getPositionRaw(1, 4), InventoryUtil.getPositionRaw(9, 4)),
                    new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE), 1, 0, false, "&a", Lists.newArrayList(), Lists.newArrayList()));

            // Default name and lore for each map, using the three placeholders filled in
            // onPrepare.
            mapItem = new ContainerItemsConfiguration.NonDisplayBasicItemConfiguration("&a%display_name%",
                    Lists.newArrayList("&7Id: %identifier%", "", "&e%arenas% &aavailable arena(s)!", "", "&6Left-Click: &eSelect map."));
            emptyItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(5, 2), new ComplexMaterial(XMaterial.BARRIER), 1, 0, false,
                    "&cNo maps", Lists.newArrayList("&7No map allows this mode."), Lists.newArrayList());
            // Back item, which also plays a button-click sound as its action.
            backItem = new ContainerItemsConfiguration.ItemConfiguration(SlotCompound.from(5, 4), new ComplexMaterial(XMaterial.ARROW), 1, 0, false,
                    "&cGo back", Lists.newArrayList("&7Return without changing the map.", "", "&6Left-Click: &eGo back."),
                    Lists.newArrayList("[SOUND] UI_BUTTON_CLICK;0.1;1"));
        }

        @Override
        public SelectMapMenuConfiguration clone() {
            // Returns a fresh default configuration, not a copy of this one's current values.
            return new SelectMapMenuConfiguration();
        }
    }
}
