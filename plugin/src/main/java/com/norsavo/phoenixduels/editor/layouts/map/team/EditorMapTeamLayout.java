/*
 * Edits one team of a map through an arena, using a color picker and a paginated list of spawn
 * locations. Each one changes the in-memory ArenaTeam and then calls save. save copies the team's
 * color into the bound map's team color list at teamIndex. It then rebuilds the matching template
 * team's positions from the spawn locations, stored relative to the arena instance's reference
 * point, invalidates the map's pool and writes the map through the MapsManager. Both inner classes
 * are non-static and read the enclosing arena and team fields directly.
 */
package com.norsavo.phoenixduels.editor.layouts.map.team;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.LocationUtil;
import com.norsavo.phoenixduels.internal.RegionUtil;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableLocation;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListOption;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.team.ArenaTeam;
import com.norsavo.phoenixduels.managers.maps.template.MapTemplate;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorMapTeamLayout extends EditorFacade.EditorLayout {

    private final PhysicalArena arena;
    /**
     * Position of this team in both the map's team color list and the template's team list; save
     * writes to that same index in both.
     */
    private int teamIndex;
    private ArenaTeam team;

    /**
     * Walks from currentIndex by step, wrapping with floorMod, and returns the first index the
     * predicate accepts. It returns -1 when none is accepted or size is not positive. At most size
     * candidates are tested, so with a step of 1 or -1 every index is visited once and the last
     * one tried is currentIndex itself. Example: current 0, step -1, size 5 tests 4, 3, 2, 1, 0;
     * floorMod turns -1 into 4 where the % operator would give -1.
     */
    public static int nextAvailableIndex(int currentIndex, int step, int size, IntPredicate available) {
        if(size <= 0) return -1;
        int index = currentIndex;
        for(int i = 0; i < size; i++) {
            index = Math.floorMod(index + step, size);
            if(available.test(index)) return index;
        }
        return -1;
    }

    public EditorMapTeamLayout(PhysicalArena arena, int teamIndex, ArenaTeam team, Map boundMap, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.maps.teams", "%map%", boundMap.getIdentifier()), parent);
        this.arena = arena;
        this.teamIndex = teamIndex;
        this.team = team;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The option-change callback stores the chosen color on the team, then save copies it into
        // the map, so the team object and the persisted map stay in step.
        this.addComponent(view, new ColorComponent(createData(2, 2, Material.LEATHER_CHESTPLATE, Translatable.key("editor.maps.template.team.title"), Translatable.key("editor.maps.template.team.description")))
                .setOnOptionChange(color -> {
                    team.setColor(color);
                    save(view);
                }));

        this.addComponent(view, new SpawnLocationsComponent(SlotCompound.fromGrid(13, 1, 4)));
    }

    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            MapsManager mapsManager = Duels.getMapsManager();
            Map boundMap = arena.getMap();
            MapTemplate template = boundMap.getTemplate();
            // List.set needs teamIndex inside the map's existing color list. An out-of-range index
            // throws into the catch below, so nothing after it runs.
            boundMap.getTeamColors().set(teamIndex, team.getColor());
            List<MapTemplate.DirectionalVector> spawnLocations = new ArrayList<>();
            for(Location spawnLocation : team.getSpawnLocations()) {
                // clone is needed because Bukkit's Location.subtract changes the location it is
                // called on; without it the team's live spawn locations would be overwritten with
                // offsets. Example: a spawn at (105, 64, 210) with a reference at (100, 60, 200)
                // is stored as (5, 4, 10).
                spawnLocations.add(MapTemplate.DirectionalVector.from(spawnLocation.clone().subtract(arena.getInstance().getReference().toLocation())));
            }
            template.getTeams().get(teamIndex).setPositions(spawnLocations);

            // The pool is invalidated before the map is saved. A failure in either step is
            // reported to the viewing player rather than thrown.
            mapsManager.getMapPool(boundMap).invalidate();
            mapsManager.saveMap(boundMap);
        } catch(Exception exception) {
            Translations.error(player, exception);
        }
    }

    /**
     * Color picker whose options are all TeamColor values and whose value is the index of the
     * selected option; colors already in the map's team color list count as unavailable.
     */
    public class ColorComponent extends EditableListOption<TeamColor> {

        public ColorComponent(ComponentData componentData) {
            super(new SlotCompound(componentData.getSlot()), componentData, TeamColor.colors(), team.getColor());
            this.setItemFormatter(color -> Translatable.literal(color.getName()));
            this.setClickAction(new ClickAction(ClickAction.ClickType.LEFT_AND_RIGHT, label("switch-color")), clickContext -> {
                // A left click moves forward through the options and any other click moves
                // backward, skipping unavailable colors. When every color is taken, the viewer
                // gets an error message and the selection stays as it was.
                int inc = clickContext.isLeftClick() ? 1 : -1;
                int newIndex = nextAvailableIndex(this.getValue().get(), inc,
                        options.size(), i -> isOptionAvailable(options.get(i)));

                if(newIndex == -1) {
                    clickContext.getViewer().sendMessage(t("editor.errors.no-team-color-available"));
                } else {
                    this.setValue(newIndex);
                    clickContext.getContainerView().updateView();
                }
            });

        }

        @Override
        public void onRender(RenderViewContext context) {
            VirtualItem virtualItem = new VirtualItem();
            virtualItem.withItem(getIcon(getCurrentOption()))
                    .withDisplayName("§a" + t(getData().getTitle())[0]);

            List<String> description = new ArrayList<>();
            for(String line : t(getData().getDescription())) {
                description.add("§7" + line);
            }
            description.add("");

            // index runs alongside the loop so each option can be compared with the selected
            // index. The selected option is shown green, taken colors dark gray and free ones
            // gray.
            int index = 0;
            for(TeamColor option : this.options) {
                if(index == this.getValue().get()) {
                    description.add(String.format("§a▪ %s", getFormattedOption(option, true)));
                } else if(!isOptionAvailable(option)) {
                    description.add(String.format("§8▪ %s", getFormattedOption(option, false)));
                } else {
                    description.add(String.format("§7▪ %s", getFormattedOption(option, false)));
                }
                index++;
            }

            virtualItem.withLore(ClickActionsFacade.applyActions(EditorMapTeamLayout.this, description, this.getDisplayActions()))
                    .withSlots(getSlot())
                    .withFlag(Constants.ITEM_FLAGS);

            virtualItem.render(context);
        }

        private ItemStack getIcon(TeamColor color) {
            ItemBuilder itemBuilder = ItemBuilder.of(Material.LEATHER_CHESTPLATE);
            itemBuilder.setLeatherColor(color.getBukkitColor());
            return itemBuilder.build();
        }

        /**
         * A color counts as taken when any entry of the map's team color list equals it.
         */
        private boolean isOptionAvailable(TeamColor option) {
            return !arena.getMap().getTeamColors().contains(option);
        }
    }

    /**
     * Paginated view over the team's own spawn location list. The supplier returns that list
     * itself, so additions, edits and removals made below are what the next render and save see.
     */
    public class SpawnLocationsComponent extends SimplePaginatedList<Location> {

        public SpawnLocationsComponent(SlotCompound slot) {
            super(slot, new PagingData(),
                    containerView -> team.getSpawnLocations());

            this.setOnItemRender((clickViewContext, index, displayableProxy, itemValue) -> {

                // The display number is one-based, so the entry at index 0 reads Location #1.
                int position = index + 1;

                displayableProxy.withItem(Material.ENDER_PEARL);
                displayableProxy.withDisplayName("§a" + String.format("Location #%s", position));

                List<String> description = new ArrayList<>();
                for(String line : t(Translatable.key("editor.maps.template.location.description"))) {
                    description.add("§7" + line);
                }
                description.add("");
                description.add("§fLocation: ");
                description.add(String.format(" §fWorld: §7%s", itemValue.getWorld().getName()));
                description.add(String.format(" §fX axis: §7%s", itemValue.getX()));
                description.add(String.format(" §fY axis: §7%s", itemValue.getY()));
                description.add(String.format(" §fZ axis: §7%s", itemValue.getZ()));
                description.add(String.format(" §fYaw: §7%s", itemValue.getYaw()));
                description.add(String.format(" §fPitch: §7%s", itemValue.getPitch()));

                displayableProxy
                        .withLore(ClickActionsFacade.applyActions(EditorMapTeamLayout.this, description, getItemClickActions(itemValue)));

                displayableProxy.whenClick(clickContext -> onItemClick(clickContext, index, itemValue));
            });

            this.setOnItemClick((clickContext, index, itemValue) -> {
                // Tested first, so a shift-left click teleports and never reaches the edit branch.
                if(clickContext.getClick().isShiftClick() && clickContext.isLeftClick()) {
                    Duels.getScheduler().teleport(clickContext.getViewer(), itemValue);
                } else {
                    if(clickContext.isLeftClick()) {
                        // Edit the existing spawn location
                        EditableLocation editableLocation = new EditableLocation(new SlotCompound(), null, itemValue);
                        // The edited position must lie inside the arena's universal region; the
                        // add button uses the same validator.
                        editableLocation.addValidator(v -> RegionUtil.isInside(arena.getUniversalRegion(), v), Translatable.key("editor.map-messages.inside-universal-region"));
                        editableLocation.linkView(this.getContainerView(), "temp-spawn-location-component");
                        editableLocation.setOnValueChange(value -> {
                            // Replaces the entry at the clicked index with the Y coordinate
                            // rounded up by LocationUtil, then reopens this layout and persists
                            // the change.
                            team.getSpawnLocations().set(index, LocationUtil.roundUpY(value));
                            EditorMapTeamLayout.this.open(clickContext.getViewer());
                            EditorMapTeamLayout.this.save(clickContext.getContainerView());
                        });
                        editableLocation.onClick(clickContext);
                    } else {
                        // Any click that is neither shift-left nor left removes the location.
                        // List.remove(Object) drops the first entry equal to it; the view is then
                        // refreshed and the map saved.
                        team.getSpawnLocations().remove(itemValue);
                        clickContext.getContainerView().updateView();
                        EditorMapTeamLayout.this.save(clickContext.getContainerView());
                    }
                }
            });

            this.setAddItemSlot(VirtualItem.from(Material.LIME_STAINED_GLASS_PANE)
                    .withDisplayName("§aAdd Location")
                    .withLore(ClickActionsFacade.applyActions(EditorMapTeamLayout.this,
                            Lists.newArrayList(t(Translatable.key("editor.maps.template.add-location.description"))),
                            Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Create location"))))
                    .whenClick(context -> {
                        // Starts with no location. The chosen value is appended to the end of the
                        // team's list, so it becomes the last numbered entry.
                        EditableLocation editableLocation = new EditableLocation(new SlotCompound(), null, null);
                        editableLocation.addValidator(v -> RegionUtil.isInside(arena.getUniversalRegion(), v), Translatable.key("editor.map-messages.inside-universal-region"));
                        editableLocation.linkView(this.getContainerView(), "temp-spawn-location-component");
                        editableLocation.setOnValueChange(value -> {
                            team.getSpawnLocations().add(LocationUtil.roundUpY(value));
                            EditorMapTeamLayout.this.open(context.getViewer());
                            EditorMapTeamLayout.this.save(context.getContainerView());
                        });

                        editableLocation.onClick(context);
                    }));
        }

        @Override
        public void onRender(RenderViewContext context) {
            // Gray panes fill the whole slot range first so that super.onRender draws the list
            // entries over them, leaving panes only in unused slots.
            VirtualItem.from(Material.GRAY_STAINED_GLASS_PANE)
                    .withDisplayName("§a")
                    .withSlots(getSlot())
                    .render(context);
            super.onRender(context);
        }

        /**
         * Only labels the three click behaviours handled in setOnItemClick; what a click does is
         * decided there.
         */
        private List<ClickAction> getItemClickActions(Location boundLocation) {
            List<ClickAction> clickActions = new ArrayList<>();
            clickActions.add(ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit location"));
            clickActions.add(ClickAction.legacy(ClickAction.ClickType.RIGHT, "Remove location"));
            clickActions.add(ClickAction.legacy(ClickAction.ClickType.SHIFT_LEFT, "Teleport to location"));
            return clickActions;
        }
    }
}
