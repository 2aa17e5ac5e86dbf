/*
 * Shows an arena's free-for-all spawn locations as a paginated list of items, where the viewer can
 * add, edit, remove or teleport to each one. Edits change the arena's live location list directly.
 * After each change the screen is reopened or refreshed, and then save turns every location into
 * an offset from the arena instance's reference point. It writes those offsets into the parent
 * map's template, invalidates the map's pool and saves the map. Added or edited locations must
 * pass a universal-region check and go through LocationUtil.roundUpY before they are stored.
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
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.template.MapTemplate;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class EditorMapFfaLayout extends EditorFacade.EditorLayout {
    /**
     * Arena whose location list is edited; the Map given to the constructor is only used for the
     * title's identifier.
     */
    private final PhysicalArena arena;

    public EditorMapFfaLayout(PhysicalArena arena, Map map, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.maps.ffa", "%map%", map.getIdentifier()), parent);
        this.arena = arena;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The spawn list is the only component placed on this screen.
        this.addComponent(view, new SpawnLocationsComponent(SlotCompound.fromGrid(13, 1, 4)));
    }

    /**
     * Rebuilds the template's whole FFA position list from the arena's current locations rather
     * than patching one entry, so edits, additions and removals all carry over; any exception is
     * reported to the viewer through Translations.error.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            MapsManager manager = Duels.getMapsManager();
            Map parent = this.arena.getParent();
            MapTemplate template = parent.getTemplate();

            // Store positions relative to the arena's reference point
            List<MapTemplate.DirectionalVector> positions = new ArrayList<>();
            for (Location location : arena.getFreeForAllLocations()) {
                // clone() is needed because Location.subtract changes the location in place and
                // would otherwise shift the arena's live spawn; e.g. a spawn at (110, 64, 205)
                // with reference (100, 60, 200) is stored as (10, 4, 5).
                positions.add(MapTemplate.DirectionalVector.from(location.clone().subtract(this.arena.getInstance().getReference().toLocation())));
            }
            template.setFreeForAllPositions(positions);

            // The map's pool is invalidated before the map is written, in the same order as the
            // template layout's save.
            manager.getMapPool(parent).invalidate();
            manager.saveMap(parent);
        } catch (Exception e) {
            Translations.error(player, e);
        }
    }

    /**
     * Non-static inner class so the callbacks can reach the enclosing arena and layout; the
     * supplier returns the arena's list on every call, so changes show on the next render.
     */
    public class SpawnLocationsComponent extends SimplePaginatedList<Location> {

        public SpawnLocationsComponent(SlotCompound slot) {
            super(slot, new PagingData(), v -> arena.getFreeForAllLocations());
            this.setOnItemRender((context, index, display, location) -> {
                // index is zero-based, so the first entry is labelled "Location #1".
                int position = index + 1;
                display.withItem(XMaterial.ENDER_PEARL);
                display.withDisplayName("§a" + String.format("Location #%s", position));

                List<String> lore = new ArrayList<>();
                for (String line : EditorMapFfaLayout.this.t(Translatable.key("editor.maps.template.location.description"))) {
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
                // The hint lines come from getItemClickActions, and the item's click is routed to
                // onItemClick with the same index, which runs the handler set below.
                display.withLore(ClickActionsFacade.applyActions(EditorMapFfaLayout.this, lore, this.getItemClickActions(location)));
                display.whenClick(click -> this.onItemClick(click, index, location));
            });
            this.setOnItemClick((context, index, location) -> {
                // Shift-left is tested before plain left so it teleports instead of opening the
                // editor; the right-click branch excludes shift, so shift-right does nothing.
                if (context.getClick().isShiftClick() && context.isLeftClick()) {
                    context.getViewer().teleport(location);
                } else if (context.isLeftClick()) {
                    // A temporary editor that has no slot, seeded with the current location, is
                    // linked to this view under a fixed key and then driven by the current click.
                    EditableLocation temp = new EditableLocation(new SlotCompound(), null, location);
                    temp.addValidator(candidate -> RegionUtil.isInside(arena.getUniversalRegion(), candidate), Translatable.literal("§cThis location must be inside the universal region."));
                    temp.linkView(this.getContainerView(), "temp-ffa-location-component");
                    temp.setOnValueChange(value -> {
                        // Replaced by index so the entry keeps its place and numbering; the screen
                        // is reopened before saving.
                        arena.getFreeForAllLocations().set(index, LocationUtil.roundUpY(value));
                        EditorMapFfaLayout.this.open(context.getViewer());
                        EditorMapFfaLayout.this.save(context.getContainerView());
                    });
                    temp.onClick(context);
                } else if (context.getClick().isRightClick() && !context.getClick().isShiftClick()) {
                    // List.remove(Object) drops the first element equal to this location, so if
                    // two spawns are equal the earlier one goes.
                    arena.getFreeForAllLocations().remove(location);

                    // Refreshes the open view before the template is saved.
                    context.getContainerView().updateView();

                    EditorMapFfaLayout.this.save(context.getContainerView());
                }
            });
            // Adding works like editing, but the editor starts with no location and the result is
            // appended to the end of the list.
            this.setAddItemSlot(VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE).withDisplayName("§aAdd Location")
                    .withLore(ClickActionsFacade.applyActions(EditorMapFfaLayout.this, Lists.newArrayList(EditorMapFfaLayout.this.t(Translatable.key("editor.maps.template.add-location.description"))), Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Create location")))).whenClick(context -> {
                        EditableLocation temp = new EditableLocation(new SlotCompound(), null, null);
                        temp.addValidator(location -> RegionUtil.isInside(arena.getUniversalRegion(), location), Translatable.literal("§cThis location must be inside the universal region."));
                        temp.linkView(this.getContainerView(), "temp-ffa-location-component");
                        temp.setOnValueChange(value -> {
                            arena.getFreeForAllLocations().add(LocationUtil.roundUpY(value));
                            EditorMapFfaLayout.this.open(context.getViewer());
                            EditorMapFfaLayout.this.save(context.getContainerView());
                        });
                        temp.onClick(context);
                    })
            );
        }

        @Override
        public void onRender(RenderViewContext context) {
            // Gray panes fill every slot of the component first; super.onRender draws the page's
            // items afterwards, so a slot with no item keeps its pane.
            VirtualItem.from(XMaterial.GRAY_STAINED_GLASS_PANE).withDisplayName("§a")
                    .withSlots(this.getSlot()).render(context);

            super.onRender(context);
        }

        /**
         * Every entry gets the same three hints, matching the three branches of the click handler.
         */
        private List<ClickAction> getItemClickActions(Location location) {
            return Lists.newArrayList(
                    ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit location"),
                    ClickAction.legacy(ClickAction.ClickType.RIGHT, "Remove location"),
                    ClickAction.legacy(ClickAction.ClickType.SHIFT_LEFT, "Teleport to location")
            );
        }
    }
}
