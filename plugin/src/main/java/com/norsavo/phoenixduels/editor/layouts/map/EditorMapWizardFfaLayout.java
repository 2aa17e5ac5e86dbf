/*
 * Shows a paginated editor screen for the free-for-all spawn points of a map being created, and
 * edits the caller's location list in place. The constructor keeps that list and the universal
 * region. onPrepare places an info icon and a SpawnLocationsComponent whose data supplier returns
 * the same list, so each render shows the current entries. Left-click edits a point, shift-left
 * teleports the viewer to it, and any other click removes it; the add slot appends a new point.
 * Edited and added points must lie inside the universal region, and once accepted they reopen this
 * layout.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.LocationUtil;
import com.norsavo.phoenixduels.internal.RegionUtil;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DummyComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableLocation;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class EditorMapWizardFfaLayout extends EditorFacade.EditorLayout {

    /**
     * Held by reference and changed directly by the click handlers, so the layout that passed it
     * in sees additions, edits and removals without a copy-back step.
     */
    private final List<Location> positions;
    /**
     * Bounds that every edited or added location must fall inside, checked through
     * RegionUtil.isInside.
     */
    private final Region universalRegion;

    public EditorMapWizardFfaLayout(EditorFacade.EditorLayout parent, List<Location> positions, Region universalRegion) {
        super(Translatable.key("editor.titles.maps.create.ffa"), parent);
        this.positions = positions;
        this.universalRegion = universalRegion;
        setViewPersistentOnGoBack(true);
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new DummyComponent(SlotCompound.from(3, 2), createData(ItemBuilder.of(XMaterial.FIREWORK_ROCKET).addItemFlags(Constants.ITEM_FLAGS), Translatable.key("editor.maps.template.ffa-position.title"), Translatable.key("editor.maps.template.ffa-position.description"))));
        addComponent(view, new SpawnLocationsComponent(SlotCompound.fromGrid(13, 1, 4)));
    }

    /**
     * Lists the positions as ender pearls, one per entry, and routes clicks on them and on the add
     * slot to the shared list.
     */
    public class SpawnLocationsComponent extends SimplePaginatedList<Location> {

        public SpawnLocationsComponent(SlotCompound slot) {
            // The supplier ignores its argument and returns the outer list itself, so each render
            // reads whatever the handlers last left in it.
            super(slot, new PagingData(), data -> EditorMapWizardFfaLayout.this.positions);
            setOnItemRender((context, index, display, location) -> {
                // The index is zero-based while the label is one-based: the first entry, index 0,
                // is shown as Location #1.
                int position = index + 1;
                display.withItem(XMaterial.ENDER_PEARL);
                display.withDisplayName("§a" + String.format("Location #%s", position));
                List<String> lore = new ArrayList<>();
                // Translated description lines come first, each prefixed with grey, then a blank
                // line and the raw coordinates; applyActions then adds the click legend.
                for (String line : EditorMapWizardFfaLayout.this.t(Translatable.key("editor.maps.template.location.description"))) {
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
                display.withLore(ClickActionsFacade.applyActions(EditorMapWizardFfaLayout.this, lore, getItemClickActions(location)));
                // Forwards to the handler set by setOnItemClick and passes the index, so an edit
                // can replace the entry at the same position.
                display.whenClick(click -> onItemClick(click, index, location));
            });
            setOnItemClick((context, index, location) -> {
                // Shift-left only teleports the viewer and leaves the list untouched.
                if (context.getClick().isShiftClick() && context.isLeftClick()) {
                    context.getViewer().teleport(location);
                    return;
                } else if (context.isLeftClick()) {
                    // A temporary editor seeded with the clicked location; it is linked to the
                    // view rather than added as a component, and its result replaces the entry at
                    // the same index.
                    EditableLocation temp = new EditableLocation(new SlotCompound(), null, location);
                    temp.addValidator(position -> RegionUtil.isInside(universalRegion, position), Translatable.literal("§cThis location must be inside the universal region."));
                    temp.linkView(getContainerView(), "temp-ffa-location-component");
                    temp.setOnValueChange(loc -> {
                        // set keeps the order, so the edited point keeps its number; the stored
                        // value is what LocationUtil.roundUpY returns, not the raw pick.
                        positions.set(index, LocationUtil.roundUpY(loc));
                        // Reopening the layout takes the viewer from the location editor back to
                        // this list.
                        EditorMapWizardFfaLayout.this.open(context.getContainerView());
                    });
                    temp.onClick(context);
                    return;
                }
                // Reached by any click that is neither shift-left nor left. List.remove(Object)
                // drops the first equal element, so if two entries hold the same coordinates the
                // earlier one is removed.
                positions.remove(location);
                // A redraw is enough here because no sub-editor was opened.
                context.getContainerView().updateView();
            });
            setAddItemSlot(VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE).withDisplayName("§aAdd Location").withLore(ClickActionsFacade.applyActions(EditorMapWizardFfaLayout.this, Lists.newArrayList(EditorMapWizardFfaLayout.this.t(Translatable.key("editor.maps.template.add-location.description"))), Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Create location")))).whenClick(context -> {
                // Starts with a null value so the viewer picks a fresh point; on acceptance the
                // point is appended and becomes the last numbered location.
                EditableLocation temp = new EditableLocation(new SlotCompound(), null, null);
                temp.addValidator(position -> RegionUtil.isInside(universalRegion, position), Translatable.literal("§cThis location must be inside the universal region."));
                temp.linkView(getContainerView(), "temp-ffa-location-component");
                temp.setOnValueChange(location -> {
                    positions.add(LocationUtil.roundUpY(location));
                    EditorMapWizardFfaLayout.this.open(context.getContainerView());
                });
                temp.onClick(context);
            }));
        }

        @Override
        public void onRender(RenderViewContext context) {
            VirtualItem.from(XMaterial.GRAY_STAINED_GLASS_PANE).withDisplayName("§a").withSlots(getSlot()).render(context);
            super.onRender(context);
        }

        /**
         * Legend entries shown in each item's lore; they describe the branches of the click
         * handler and do not dispatch anything themselves.
         */
        private List<ClickAction> getItemClickActions(Location location) {
            return Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit location"), ClickAction.legacy(ClickAction.ClickType.RIGHT, "Remove location"), ClickAction.legacy(ClickAction.ClickType.SHIFT_LEFT, "Teleport to location"));
        }
    }
}
