/*
 * Builds the editor screen that lists every registered map in a paginated grid, narrowed by a
 * shared filter, with a toggle for swap-style reordering, search and filter buttons, and an add
 * slot. The list component is cached in the view's metadata, so its reordering flag and pending
 * selection outlast re-renders, and the toggle writes into that same instance. While reordering, a
 * first click marks a map and a second click swaps the two sort orders, saves the maps and
 * reorders the set. Otherwise a click teleports to the map or opens the single-map editor. Each
 * entry's lore shows whether a running match uses the map and a shortened list of its modes.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.ListFilter;
import com.norsavo.phoenixduels.editor.layouts.map.EditorMapLayout;
import com.norsavo.phoenixduels.facades.MapsFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.ServerLinks;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.LoreBuilder;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.List;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The maps browser: a reorderable, filterable list of every map registered
 * with {@code MapsManager}.
 *
 * <p>In the Lite edition the add slot shows the map count against
 * {@link MapsManager#liteMaxMaps()} and turns into a locked upgrade card once
 * the limit is reached; the limit is checked again at click time
 * ({@link MapsManager#isAtLiteMapLimit()}).</p>
 *
 * <p>The limit hint lore-line at the cap is gated on
 * {@link ServerLinks#showHint()}; the title-level lock marker is
 * unconditional.</p>
 */
public class EditorMapsLayout extends EditorFacade.EditorLayout {

    /**
     * Non-static so that the row supplier, renderers and click handlers can read the enclosing
     * layout's filter and build lore against it; the two fields hold the reorder mode and the
     * first pick of a pending swap.
     */
    private class MapsListComponent extends SimplePaginatedList<Map> {

        @Getter private boolean reordering;
        @Getter private Map currentSelection;

        /**
         * Turning reordering off drops any half-made pick, so no map stays highlighted after the
         * mode is left and the next session starts with no pending swap.
         */
        private void setReordering(boolean value) {
            this.reordering = value;

            if (!value) {
                this.currentSelection = null;
            }
        }

        public MapsListComponent() {
            // The supplier runs filter.apply over all registered maps, passing identifier and
            // display name as match keys, the enabled flag, and a group test that compares the
            // map's group to the filter scope ignoring case.
            super(
                    SlotCompound.fromGrid(10, 3, 7),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)),
                    view -> filter.apply(
                            Duels.getMapsManager().getRegisteredMaps(),
                            Map::getIdentifier, Map::getDisplayName,
                            Map::isEnabled,
                            m -> m.getGroup().equalsIgnoreCase(filter.getScope())
                    )
            );

            setOnItemRender((context, index, display, map) -> {
                // The pending pick is drawn as a yellow pane in place of its icon, so the player
                // can see which map the next click will swap with.
                boolean selected = map.equals(currentSelection);

                if (selected) {
                    display
                            .withMaterial(Material.YELLOW_STAINED_GLASS_PANE)
                            .withDisplayName(Translations.t("editor.lists.selected")[0]);
                } else {
                    // The teleport action is listed only outside reorder mode, which matches the
                    // click handler: there the reorder branch runs first and takes every click.
                    display
                            .withItem(map.getDisplayIcon())
                            .withFlag(Constants.ITEM_FLAGS)
                            .withDisplayName(String.format("§a%s §7(Id: %s)", map.getDisplayName(), map.getIdentifier()))
                            .withLore(LoreBuilder.builder(EditorMapsLayout.this)
                                    .description(Translatable.key("editor.lists.maps.entry"))
                                    .attribute(label("enabled"), map.isEnabled())
                                    .attribute(Translatable.key("editor.lists.maps.arenas"), map.getArenas().size())
                                    .attribute(Translatable.key("editor.lists.maps.modes"), modesOf(map))
                                    .attribute(
                                            Translatable.key("editor.lists.maps.in-use"),
                                            Translations.t(isInUse(map) ? "labels.yes-word" : "labels.no-word")[0]
                                    )
                                    .actions(reordering
                                            ? Lists.newArrayList(ClickAction.NAVIGATE)
                                            : Lists.newArrayList(
                                                    ClickAction.NAVIGATE,
                                                    new ClickAction(ClickAction.ClickType.SHIFT_LEFT, Translatable.key("editor.lists.maps.teleport"))
                                            ))
                                    .build()
                            );
                }
            }).setOnItemClick((context, index, map) -> {
                Player player = context.getViewer();

                try {
                    if (reordering) {
                        // First click of a swap only stores the map and refreshes, so the
                        // highlight appears.
                        if (currentSelection == null) {
                            currentSelection = map;
                            context.getContainerView().updateView();
                        } else {
                            // The pick is cleared before the comparison, so clicking the same map
                            // twice cancels the swap without changing any order.
                            Map secondSelection = currentSelection;
                            currentSelection = null;

                            if (!secondSelection.equals(map)) {
                                // The set is normalized before either sort order is read, so the
                                // swap uses the values normalize leaves. Example: if the first
                                // pick has order 2 and the second has 5, they end up with 5 and 2.
                                Duels.getMapsManager().getMapsSet().normalize();

                                int firstOrder = secondSelection.getSortOrder();
                                int secondOrder = map.getSortOrder();

                                secondSelection.setSortOrder(secondOrder);
                                map.setSortOrder(firstOrder);

                                // Every map from getMaps is saved, not just the two swapped ones,
                                // and reorder is called only after the saves.
                                for (Map m : Duels.getMapsManager().getMaps())
                                    Duels.getMapsManager().saveMap(m);

                                Duels.getMapsManager().getMapsSet().reorder();
                            }

                            // Refreshes after both a completed and a cancelled swap, so the
                            // highlight is cleared either way.
                            context.getContainerView().updateView();
                        }
                    } else if (context.isShiftClick() && context.isLeftClick()) {
                        MapsFacade.teleportToFirstArena(player, map);
                    } else if (context.isLeftClick()) {
                        EditorFacade.EditorLayout layout = new EditorMapLayout(map, EditorMapsLayout.this);
                        layout.open(player);
                    }
                } catch (Exception e) {
                    // Any exception from a click is reported to the clicking player instead of
                    // escaping the handler.
                    Translations.error(player, e);
                }
            })
            .setAddItemSlot(ctx -> {
                // Hide the add slot while reordering.
                if (this.reordering)
                    return VirtualItem.air();

                // Computed once per render; the test lite && mapCount >= liteLimit drives the
                // glow, the title and the lore lines. Example: with a limit of 3 and 2 maps, the
                // title carries the count suffix and the lore warns of the limit; at 3 maps the
                // pane glows, the title is locked and the upgrade lines replace that warning.
                boolean lite    = Duels.getEdition() == Edition.LITE;
                int     mapCount = Duels.getMapsManager().countMaps();
                int     liteLimit = MapsManager.liteMaxMaps();

                return VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                        .withGlow(lite && mapCount >= liteLimit)
                        .withDisplayName(lite && mapCount >= liteLimit
                                ? PremiumTeasers.lockedTitle(Translations.t("editor.lists.maps.add.title")[0])
                                : Translations.t("editor.lists.maps.add.title")[0]
                                        + (lite ? Translations.t("editor.lists.lite-count", "%count%", mapCount, "%limit%", liteLimit)[0] : ""))
                        .withLore(LoreBuilder.builder(EditorMapsLayout.this)
                                .description(Translatable.key("editor.lists.maps.add.description"))
                                .actions(ClickAction.CREATE(ClickAction.ClickType.LEFT, Translatable.key("editor.lists.maps.add.label")))
                                .warning(() -> lite && mapCount < liteLimit, Translatable.key("plans.limit.maps", "%limit%", liteLimit))
                                .warning(() -> lite && mapCount >= liteLimit && ServerLinks.showHint(), ServerLinks.limitLore())
                                .error(() -> lite && mapCount >= liteLimit, PremiumTeasers.upgradeLine())
                                .error(() -> lite && mapCount >= liteLimit, PremiumTeasers.lore())
                                .build()
                        )
                        .whenClick(context -> {
                            // Re-check the limit at click time.
                            if (Duels.getMapsManager().isAtLiteMapLimit()) {
                                // At the cap the player gets the hint and the teaser, and the
                                // early return stops any map from being built.
                                ServerLinks.sendLimitHint(context.getViewer());
                                PremiumTeasers.open(context.getViewer(), "unlimited-maps");
                                return;
                            }

                            Player player = context.getViewer();

                            try {
                                // A fresh default map goes to the single-map editor with this
                                // layout as its parent; this code saves nothing at this point.
                                Map temp = Map.buildDefault(PhoenixDuels.getLegacyInstance(), null);
                                EditorFacade.EditorLayout di = new EditorMapLayout(temp, EditorMapsLayout.this);

                                di.open(player);
                            } catch (Exception e) {
                                Translations.error(player, e);
                            }
                        });
            });
        }

    }

    /**
     * Upper bound on how many mode ids an entry's lore spells out before the rest are summarized.
     */
    private static final int MODES_SHOWN = 3;

    /**
     * A single filter per layout instance, read by the list supplier and passed to both the search
     * button and the filters screen, so changes made from either button show on the next render.
     */
    private final ListFilter filter = new ListFilter();

    public EditorMapsLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.maps.title"), parent);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // computeMetadataIfAbsent creates the list only the first time this view is prepared and
        // reuses it afterwards; this is what keeps the reorder state and the pick across
        // refreshes.
        MapsListComponent mapsList = view.computeMetadataIfAbsent("maps-list", MapsListComponent::new);

        addComponent(view, mapsList);

        // The toggle starts from the list's current flag and writes back through setReordering, so
        // switching it off also clears the pick.
        addComponent(view, new EditableBoolean(
                        SlotCompound.from(2, 6),
                        createData(Material.REPEATER,
                                Translatable.key("editor.lists.reordering.title"),
                                Translatable.key("editor.lists.reordering.maps")),
                        label("enabled"),
                        mapsList.isReordering()
                )
                .setOnValueChange(mapsList::setReordering)
                .setFixedPosition(true)
        );

        addComponent(view, EditorListFiltersLayout.searchButton(this, SlotCompound.from(7, 6), filter));
        // Group choices come from a supplier, so the filters screen reads the maps manager's
        // groups when it asks for them rather than at prepare time.
        addComponent(view, EditorListFiltersLayout.filtersButton(SlotCompound.from(8, 6), filter,
                new EditorListFiltersLayout(Translatable.key("editor.titles.lists.map-filters"), this, filter, "group",
                        () -> Duels.getMapsManager().getGroups().all())));
    }

    /**
     * Linear scan over the arenas that key the active matches; returns true as soon as any arena's
     * map equals this one, and runs once for each rendered entry.
     */
    private static boolean isInUse(Map map) {
        for (PhysicalArena arena : Duels.getMatchsManager().getMatchs().keySet()) {
            if (map.equals(arena.getMap()))
                return true;
        }

        return false;
    }

    private static String modesOf(Map map) {
        // An empty mode list shows the "none" label instead of an empty string.
        List<String> modes = map.getAllowedModeIds();
        if (modes.isEmpty())
            return Translations.t("labels.none")[0];

        // Example: modes a, b, c, d and e give "a, b, c" with 2 more; exactly three modes are
        // shown joined, with no suffix.
        String shown = String.join(", ", modes.subList(0, Math.min(MODES_SHOWN, modes.size())));
        return modes.size() <= MODES_SHOWN
                ? shown
                : Translations.t("editor.lists.more", "%list%", shown, "%more%", modes.size() - MODES_SHOWN)[0];
    }

}
