/*
 * Shows a paginated editor menu of the arena's free-for-all spawn locations, where each entry can
 * be edited, removed or teleported to, and a separate slot adds a new one. Every edit changes the
 * PhysicalArena's list in place. Then save rewrites the whole list into the map template as
 * offsets from the arena instance's reference location. The list component reads that same arena
 * list for its entries, so rendering, the click handlers and saving all share that one list.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.LocationUtil;
import com.norsavo.phoenixduels.internal.RegionUtil;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableLocation;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.template.MapTemplate;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class EditorMapFfaLayout extends EditorFacade.EditorLayout {
    /**
     * Arena whose free-for-all list, universal region, map and instance reference are used by
     * every edit and save in this layout.
     */
    private final PhysicalArena arena;

    public EditorMapFfaLayout(PhysicalArena arena, Map map, EditorFacade.EditorLayout parent) {
        super(
            Translatable.key("editor.titles.maps.ffa", "%map%", map.getIdentifier()),
            parent
        );
        this.arena = arena;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // A single list component fills the grid given by SlotCompound.fromGrid(10, 3, 7), and its
        // entries come from the arena list.
        addComponent(view, new SpawnLocationsComponent(SlotCompound.fromGrid(10, 3, 7)));
    }

    public class SpawnLocationsComponent extends SimplePaginatedList<Location> {

        public SpawnLocationsComponent(SlotCompound slot) {
            // Items are aligned left, and two extra slots at (1, 3) and (9, 3) go to PagingData.
            // The supplier hands back the arena's own list rather than building a copy, so
            // additions and removals made below appear on the next render.
            super(slot, new PagingData(
                PaginationSettings.ItemsAlign.LEFT,
                SlotCompound.from(1, 3),
                SlotCompound.from(9, 3)
            ), (input) -> arena.getFreeForAllLocations());

            // Builds each entry's icon: an ender pearl named by its 1-based position, with lore
            // made of the translated description, the stored world, coordinates and rotation, and
            // the click labels passed through ClickActionsFacade.applyActions.
            setOnItemRender((context, index, itemDisplay, location) -> {
                // The index is zero-based, so the entry at index 0 is shown as Location #1 and
                // index 4 as Location #5.
                int id = index + 1;

                itemDisplay.withItem(Material.ENDER_PEARL);
                itemDisplay.withDisplayName("§a" + String.format("Location #%s", id));

                List<String> lore = new ArrayList<>();
                // Each translated description line gets the gray colour prefix before the
                // coordinate block is appended.
                for (String line : t(Translatable.key("editor.maps.template.location.description"))) {
                    lore.add("§7" + line);
                }
                lore.add("");
                lore.add("§fLocation: ");
                lore.add(String.format(" §fWorld: §7%s", location.getWorld().getName()));
                lore.add(String.format(" §fX axis: §7%s", location.getX()));
                lore.add(String.format(" §fY axis: §7%s", location.getY()));
                lore.add(String.format(" §fZ axis: §7%s", location.getZ()));
                lore.add(String.format(" §fYaw: §7%s", location.getYaw()));
                lore.add(String.format(" §fPitch: §7%s", location.getPitch()));

                itemDisplay.withLore(ClickActionsFacade.applyActions(
                    EditorMapFfaLayout.this,
                    lore,
                    getItemClickActions(location)
                ));
                // Forwards a click on this icon to onItemClick with this entry's index and
                // location.
                itemDisplay.whenClick((click) -> {
                    onItemClick(click, index, location);
                });
            });
            setOnItemClick((context, index, item) -> {
                // Shift-left is tested before the plain left branch, so a shift-left click
                // teleports even if isLeftClick also reports it. A right click removes only
                // without shift, and shift-right matches no branch at all.
                if (context.getClick().isShiftClick() && context.isLeftClick()) {
                    // Teleports the viewer to the stored location through the plugin scheduler.
                    Duels.getScheduler().teleport(context.getViewer(), item);
                } else if (context.isLeftClick()) {
                    // A temporary location editor seeded with the entry's current value, with an
                    // empty slot and null display data.
                    EditableLocation editableLocation = new EditableLocation(
                        new SlotCompound(),
                        null,
                        item
                    );

                    // A new value must lie inside the arena's universal region, and this validator
                    // carries the message key for one that does not.
                    editableLocation.addValidator(
                        location -> RegionUtil.isInside(arena.getUniversalRegion(), location),
                        Translatable.key("editor.map-messages.inside-universal-region")
                    );

                    // Links the editor to this view under the same fixed key that the add-slot
                    // editor uses.
                    editableLocation.linkView(getContainerView(), "temp-ffa-location-component");
                    editableLocation.setOnValueChange((location) -> {
                        // Replaces the entry at the index captured at render time with the
                        // Y-rounded value. It then reopens this layout for the viewer and persists
                        // the whole list.
                        arena.getFreeForAllLocations().set(index, LocationUtil.roundUpY(location));
                        EditorMapFfaLayout.this.open(context.getViewer());
                        save(context.getContainerView());
                    });
                    editableLocation.onClick(context);
                } else if (context.getClick().isRightClick() && !context.getClick().isShiftClick()) {
                    // Removes by equality, not by index, so when two entries hold equal locations
                    // the first match in the list is removed.
                    arena.getFreeForAllLocations().remove(item);
                    // Refreshes the view so the list re-renders from the shortened arena list,
                    // then persists it.
                    context.getContainerView().updateView();
                    save(context.getContainerView());
                }
            });
            // Extra slot that creates a new location, with translated description lore and a
            // single left-click label.
            setAddItemSlot(VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                .withDisplayName("§aAdd Location")
                .withLore(ClickActionsFacade.applyActions(
                    EditorMapFfaLayout.this,
                    Lists.newArrayList(t(Translatable.key("editor.maps.template.add-location.description"))),
                    Lists.newArrayList(
                        ClickAction.legacy(
                            ClickAction.ClickType.LEFT,
                        "Create location"
                        )
                    )
                ))
                .whenClick((context) -> {
                    // Same kind of editor as the edit branch, but with no initial value because no
                    // location exists yet.
                    EditableLocation editableLocation = new EditableLocation(
                        new SlotCompound(),
                        null,
                        null
                    );

                    editableLocation.addValidator(
                        location -> RegionUtil.isInside(arena.getUniversalRegion(), location),
                        Translatable.key("editor.map-messages.inside-universal-region")
                    );

                    editableLocation.linkView(getContainerView(), "temp-ffa-location-component");
                    editableLocation.setOnValueChange((location) -> {
                        // Appends the Y-rounded location at the end of the list, so it becomes the
                        // highest-numbered entry.
                        arena.getFreeForAllLocations().add(
                            LocationUtil.roundUpY(location)
                        );
                        EditorMapFfaLayout.this.open(context.getViewer());
                        save(context.getContainerView());
                    });
                    editableLocation.onClick(context);
                })
            );
        }

        @Override
        public void onRender(RenderViewContext context) {
            // Gray panes are drawn over every slot of the component first, and super.onRender
            // draws the entries afterwards, so slots without an entry keep the pane.
            VirtualItem.from(Material.GRAY_STAINED_GLASS_PANE)
                .withDisplayName("§a")
                .withSlots(getSlot())
                .render(context);
            super.onRender(context);
        }

        /**
         * These are labels only. They have to match the branches in setOnItemClick.
         */
        private List<ClickAction> getItemClickActions(Location location) {
            return Lists.newArrayList(
                ClickAction.legacy(
                    ClickAction.ClickType.LEFT,
                    "Edit location"
                ),
                ClickAction.legacy(
                    ClickAction.ClickType.RIGHT,
                    "Remove location"
                ),
                ClickAction.legacy(
                    ClickAction.ClickType.SHIFT_LEFT,
                    "Teleport to location"
                )
            );
        }
    }

    /**
     * Rebuilds the template's free-for-all positions from the full arena list on every call, so
     * the template mirrors the list in the same order.
     */
    private void save(ContainerView containerView) {
        Player viewer = containerView.getViewer();

        try {
            MapsManager mapsRegistry = Duels.getMapsManager();
            Map map = arena.getMap();
            MapTemplate template = map.getTemplate();
            List<MapTemplate.DirectionalVector> positions = new ArrayList<>();
            for (Location location : arena.getFreeForAllLocations()) {
                // Each absolute location becomes an offset from the instance reference point.
                // clone() keeps the arena's own location unchanged, because Bukkit's
                // Location.subtract modifies the object it is called on. For example, a reference
                // of (100, 64, 200) and a spawn at (103.5, 65, 198) store (3.5, 1, -2).
                positions.add(MapTemplate.DirectionalVector.from(
                    location.clone().subtract(arena.getInstance().getReference().toLocation())
                ));
            }

            template.setFreeForAllPositions(positions);
            // Once the template holds the new positions, the map's pool is invalidated and the map
            // is then saved through MapsManager.
            mapsRegistry.getMapPool(map).invalidate();
            mapsRegistry.saveMap(map);
        } catch (Exception exception) {
            // Any exception from building or saving is shown to the viewer instead of reaching the
            // click handler. If it is thrown before saveMap, nothing is written.
            Translations.error(viewer, exception);
        }
    }
}
