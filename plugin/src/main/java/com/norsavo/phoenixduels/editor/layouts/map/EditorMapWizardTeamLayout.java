/*
 * Shows the editor screen for one team's spawn points in a map being created, and changes the
 * caller's location list in place. The team colour and name only affect presentation: the name
 * fills the title and the info text, and the colour dyes the info icon. onPrepare adds that icon
 * and a SpawnLocationsComponent, which reads the shared list on every render. Left-click edits an
 * entry, shift-left teleports the viewer to it, any other click removes it, and the add slot
 * appends a point. New or edited points must sit inside the universal region, and when one is
 * accepted this layout is reopened.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.api.enums.TeamColor;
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
import org.bukkit.inventory.ItemStack;

public class EditorMapWizardTeamLayout extends EditorFacade.EditorLayout {

    /**
     * Used only to dye the chestplate icon built by getTeamIcon.
     */
    private final TeamColor color;
    private final String teamName;
    /**
     * The caller's list, stored without copying; every add, set and remove below changes it
     * directly.
     */
    private final List<Location> positions;
    /**
     * Region that the validators on both the edit and add editors test each chosen point against.
     */
    private final Region universalRegion;

    public EditorMapWizardTeamLayout(EditorFacade.EditorLayout parent, TeamColor color, String teamName, List<Location> positions, Region universalRegion) {
        // The %team% placeholder in the title key is filled with the team name.
        super(Translatable.key("editor.titles.maps.create.team", "%team%", teamName), parent);
        this.color = color;
        this.teamName = teamName;
        this.positions = positions;
        this.universalRegion = universalRegion;
        setViewPersistentOnGoBack(true);
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new DummyComponent(SlotCompound.from(3, 2), createData(ItemBuilder.of(getTeamIcon()), Translatable.key("editor.maps.set-up.team-info.title", "%team%", teamName), Translatable.key("editor.maps.set-up.team-info.description"))));
        addComponent(view, new SpawnLocationsComponent(SlotCompound.fromGrid(13, 1, 4)));
    }

    /**
     * Builds a leather chestplate dyed with the team's Bukkit colour so the info icon matches the
     * team being configured; the Constants item flags are added as on the other editor icons.
     */
    private ItemStack getTeamIcon() {
        ItemBuilder builder = ItemBuilder.of(XMaterial.LEATHER_CHESTPLATE);
        builder.setLeatherColor(color.getBukkitColor());
        builder.addItemFlags(Constants.ITEM_FLAGS);
        return builder.build();
    }

    /**
     * Paginated list of this team's spawn points; each entry is an ender pearl whose lore shows
     * the world, coordinates, yaw and pitch.
     */
    public class SpawnLocationsComponent extends SimplePaginatedList<Location> {

        public SpawnLocationsComponent(SlotCompound slot) {
            // The supplier always hands back the outer positions list, so the list redraws from
            // live data after each change.
            super(slot, new PagingData(), data -> EditorMapWizardTeamLayout.this.positions);
            setOnItemRender((context, index, display, location) -> {
                // Converts the zero-based index to a one-based label: index 2 renders as Location
                // #3.
                int position = index + 1;
                display.withItem(XMaterial.ENDER_PEARL);
                display.withDisplayName("§a" + String.format("Location #%s", position));
                List<String> lore = new ArrayList<>();
                for (String line : EditorMapWizardTeamLayout.this.t(Translatable.key("editor.maps.template.location.description"))) {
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
                // The legend from getItemClickActions is appended after the coordinate lines.
                display.withLore(ClickActionsFacade.applyActions(EditorMapWizardTeamLayout.this, lore, getItemClickActions(location)));
                display.whenClick(click -> onItemClick(click, index, location));
            });
            setOnItemClick((context, index, location) -> {
                // The shift-left branch returns before any editor is created, so teleporting never
                // modifies positions.
                if (context.getClick().isShiftClick() && context.isLeftClick()) {
                    context.getViewer().teleport(location);
                    return;
                } else if (context.isLeftClick()) {
                    // Seeds the editor with the current value; the id string links it to the view
                    // under the name used by both the edit and add paths in this class.
                    EditableLocation temp = new EditableLocation(new SlotCompound(), null, location);
                    temp.addValidator(position -> RegionUtil.isInside(universalRegion, position), Translatable.literal("§cThis location must be inside the universal region."));
                    temp.linkView(getContainerView(), "temp-spawn-location-component");
                    temp.setOnValueChange(loc -> {
                        // Replaces at the clicked index so the order and the numbering stay
                        // stable; the stored point is the result of LocationUtil.roundUpY.
                        positions.set(index, LocationUtil.roundUpY(loc));
                        // Reopening this layout brings the viewer back from the location picker to
                        // the updated list.
                        EditorMapWizardTeamLayout.this.open(context.getContainerView());
                    });
                    temp.onClick(context);
                    return;
                }
                // Any click other than left or shift-left ends here. remove(Object) deletes the
                // first equal entry, so with duplicate coordinates the earlier one is removed.
                positions.remove(location);
                // Redraws in place because the viewer never left this view.
                context.getContainerView().updateView();
            });
            setAddItemSlot(VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE).withDisplayName("§aAdd Location").withLore(ClickActionsFacade.applyActions(EditorMapWizardTeamLayout.this, Lists.newArrayList(EditorMapWizardTeamLayout.this.t(Translatable.key("editor.maps.template.add-location.description"))), Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Create location")))).whenClick(context -> {
                // A null starting value means the viewer chooses a brand-new point, which is
                // appended at the end of the list.
                EditableLocation temp = new EditableLocation(new SlotCompound(), null, null);
                temp.addValidator(position -> RegionUtil.isInside(universalRegion, position), Translatable.literal("§cThis location must be inside the universal region."));
                temp.linkView(getContainerView(), "temp-spawn-location-component");
                temp.setOnValueChange(location -> {
                    positions.add(LocationUtil.roundUpY(location));
                    EditorMapWizardTeamLayout.this.open(context.getContainerView());
                });
                temp.onClick(context);
            }));
        }

        @Override
        public void onRender(RenderViewContext context) {
            // Filler panes go onto all of the component's slots before super.onRender draws the
            // entries, leaving grey where there is no location.
            VirtualItem.from(XMaterial.GRAY_STAINED_GLASS_PANE).withDisplayName("§a").withSlots(getSlot()).render(context);
            super.onRender(context);
        }

        /**
         * Three legend lines for the lore; the actual behaviour lives in the click handler set in
         * the constructor.
         */
        private List<ClickAction> getItemClickActions(Location location) {
            return Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit location"), ClickAction.legacy(ClickAction.ClickType.RIGHT, "Remove location"), ClickAction.legacy(ClickAction.ClickType.SHIFT_LEFT, "Teleport to location"));
        }
    }
}
