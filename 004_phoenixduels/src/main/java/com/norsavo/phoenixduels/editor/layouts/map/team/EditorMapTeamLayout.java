/*
 * Provides the editor screen for one team of a physical arena: a color picker and a paged list of
 * spawn locations, both editing the ArenaTeam object held in the team field. Each color change and
 * each spawn edit, addition or removal changes that object first and then calls save. save copies
 * the color into the parent map's team colors at teamIndex and rewrites the template's team
 * positions as offsets from the arena instance's reference point. It then invalidates the map's
 * pool and persists the map, reporting any exception to the viewing player instead of throwing.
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
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.team.ArenaTeam;
import com.norsavo.phoenixduels.managers.maps.template.MapTemplate;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditorMapTeamLayout extends EditorFacade.EditorLayout {
    private final PhysicalArena arena;
    /**
     * teamIndex picks the same slot in both the parent map's team color list and the template's
     * team list, so save needs both lists to have an entry there.
     */
    private int teamIndex;
    private ArenaTeam team;

    public EditorMapTeamLayout(PhysicalArena arena, int teamIndex, ArenaTeam team, Map map, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.maps.teams", "%map%", map.getIdentifier()), parent);
        this.arena = arena;
        this.teamIndex = teamIndex;
        this.team = team;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The color picker sits at grid position (2, 2); its change callback stores the chosen
        // color on the team and saves at once, which also marks that color as taken for other
        // teams' pickers because availability reads the map's team colors.
        this.addComponent(view, new ColorComponent(this.createData(2, 2, XMaterial.LEATHER_CHESTPLATE,
                Translatable.key("editor.maps.template.team.title"),
                Translatable.key("editor.maps.template.team.description"))).setOnOptionChange(teamColor -> {
            this.team.setColor(teamColor);
            this.save(view);
        }));
        // The spawn location list is laid out from slot 13 through SlotCompound.fromGrid.
        this.addComponent(view, new SpawnLocationsComponent(SlotCompound.fromGrid(13, 1, 4)));
    }

    private void save(ContainerView view) {
        Player player = view.getViewer();
        MapsManager manager;
        Map parent;
        MapTemplate template;

        try {
            manager = Duels.getMapsManager();
            parent = this.arena.getParent();
            template = parent.getTemplate();
            // Writing the color back into the map's list is what ColorComponent.isOptionAvailable
            // later reads.
            parent.getTeamColors().set(this.teamIndex, this.team.getColor());
            List<MapTemplate.DirectionalVector> positions = new ArrayList<>();
            // clone() is needed because Bukkit's Location.subtract changes the location it is
            // called on; without it the team's stored spawns would be shifted. Example: a spawn at
            // (110, 65, 210) with reference (100, 64, 200) becomes the offset (10, 1, 10).
            for (Location location : this.team.getSpawnLocations())
                positions.add(MapTemplate.DirectionalVector.from(location.clone().subtract(this.arena.getInstance().getReference().toLocation())));
            // The template team's whole position list is replaced, so removed spawns disappear
            // from the template as well.
            template.getTeams().get(this.teamIndex).setPositions(positions);
            manager.getMapPool(parent).invalidate();
            manager.saveMap(parent);
        } catch (Exception e) {
            Translations.error(player, e);
        }
    }

    /**
     * Cycles through TeamColor.colors(), starting at the team's current color, and skips colors
     * that any team of the map already uses.
     */
    public class ColorComponent extends EditableListOption<TeamColor> {
        public ColorComponent(ComponentData data) {
            super(new SlotCompound(data.getSlot()), data, TeamColor.colors(), EditorMapTeamLayout.this.team.getColor());
            this.setItemFormatter(value -> Translatable.literal(value.getName()));

            this.setClickAction(new ClickAction(ClickAction.ClickType.LEFT_AND_RIGHT,
                    EditorMapTeamLayout.this.label("switch-color")), context -> {
                // Left click steps forward and right click backward; every candidate index goes
                // through normalizeIndex before the lookup.
                int increment = context.isLeftClick() ? 1 : -1;
                int newIndex = this.normalizeIndex(this.getValue().get() + increment);
                TeamColor newOption = this.options.get(newIndex);
                int repetitions = 0;
                // The team's own color is also in the map's list, so a click never lands back on
                // it. If every color is taken, repetitions reaches the option count and the click
                // changes nothing: with 4 colors all in use the loop runs 4 times and returns on
                // the next line.
                while (repetitions < this.options.size() && !this.isOptionAvailable(newOption)) {
                    newIndex = this.normalizeIndex(newIndex + increment);
                    newOption = this.options.get(newIndex);
                    repetitions++;
                }
                if (repetitions == this.options.size()) return;
                // setValue takes the index, not the color; the view is then redrawn to show the
                // new selection.
                this.setValue(newIndex);
                context.getContainerView().updateView();
            });
        }

        @Override
        public void onRender(RenderViewContext context) {
            VirtualItem item = new VirtualItem();

            item.withItem(this.getIcon(this.getCurrentOption()));
            item.withDisplayName("§a" + EditorMapTeamLayout.this.t(this.getData().getTitle())[0]);

            List<String> lore = new ArrayList<>();
            for (String line : EditorMapTeamLayout.this.t(this.getData().getDescription())) lore.add("§7" + line);
            lore.add("");
            // i follows each option's position so it can be compared with the selected index.
            int i = 0;
            for (TeamColor option : this.options) {
                // The selected check comes first, so the team's own color, which is also in the
                // map's used list, is shown green rather than dark grey; taken colors are dark
                // grey and free ones light grey.
                if (i == this.getValue().get())
                    lore.add(String.format("§a▪ %s", this.getFormattedOption(option, true)));
                else if (!this.isOptionAvailable(option))
                    lore.add(String.format("§8▪ %s", this.getFormattedOption(option, false)));
                else
                    lore.add(String.format("§7▪ %s", this.getFormattedOption(option, false)));
                i++;
            }

            item.withLore(ClickActionsFacade.applyActions(EditorMapTeamLayout.this, lore, this.getDisplayActions()))
                .withSlots(this.getSlot())
                .withFlag(Constants.ITEM_FLAGS);

            item.render(context);
        }

        /**
         * Shows a color as a leather chestplate dyed with its Bukkit color.
         */
        private ItemStack getIcon(TeamColor color) {
            ItemBuilder builder = ItemBuilder.of(XMaterial.LEATHER_CHESTPLATE);
            builder.setLeatherColor(color.getBukkitColor());
            return builder.build();
        }

        /**
         * Reads the map's current team colors on every call, so saves made from other team screens
         * are reflected.
         */
        private boolean isOptionAvailable(TeamColor color) {
            return !EditorMapTeamLayout.this.arena.getParent().getTeamColors().contains(color);
        }
    }

    /**
     * The supplier returns the team's own spawn location list, so additions, edits and removals
     * made through it show on the next render.
     */
    public class SpawnLocationsComponent extends SimplePaginatedList<Location> {
        public SpawnLocationsComponent(SlotCompound slot) {
            super(slot, new PagingData(), (v) -> EditorMapTeamLayout.this.team.getSpawnLocations());

            this.setOnItemRender((context, index, item, value) -> {
                // Names are 1-based: index 0 is shown as Location #1.
                int displayIndex = index + 1;
                item.withItem(XMaterial.ENDER_PEARL);
                item.withDisplayName("§a" + String.format("Location #%s", displayIndex));

                List<String> lore = new ArrayList<>();
                for (String line : EditorMapTeamLayout.this.t(Translatable.key("editor.maps.template.location.description")))
                    lore.add("§7" + line);
                lore.add("");
                lore.add("§fLocation: ");
                lore.add(String.format(" §fWorld: §7%s", value.getWorld().getName()));
                lore.add(String.format(" §fX axis: §7%s", value.getX()));
                lore.add(String.format(" §fY axis: §7%s", value.getY()));
                lore.add(String.format(" §fZ axis: §7%s", value.getZ()));
                lore.add(String.format(" §fYaw: §7%s", value.getYaw()));
                lore.add(String.format(" §fPitch: §7%s", value.getPitch()));
                item.withLore(ClickActionsFacade.applyActions(EditorMapTeamLayout.this, lore, this.getItemClickActions(value)));
                item.whenClick((click) -> this.onItemClick(click, index, value));
            });

            this.setOnItemClick((context, index, value) -> {
                // Shift-left is tested before plain left because a shift-left click also passes
                // isLeftClick; it teleports the viewer to the spawn.
                if (context.getClick().isShiftClick() && context.isLeftClick()) {
                    context.getViewer().teleport(value);
                } else if (context.isLeftClick()) {
                    // A plain left click opens a temporary location editor seeded with this spawn,
                    // and its validator rejects points outside the arena's universal region.
                    EditableLocation temp = new EditableLocation(new SlotCompound(), null, value);
                    temp.addValidator((valueToValidate) -> RegionUtil.isInside(EditorMapTeamLayout.this.arena.getUniversalRegion(), valueToValidate), Translatable.literal("§cThis location must be inside the universal region."));
                    temp.linkView(this.getContainerView(), "temp-spawn-location-component");
                    temp.setOnValueChange((newValue) -> {
                        // The accepted point replaces the entry at the clicked index, with Y
                        // rounded up by LocationUtil.roundUpY; the screen is reopened before
                        // saving.
                        EditorMapTeamLayout.this.team.getSpawnLocations().set(index, LocationUtil.roundUpY(newValue));
                        EditorMapTeamLayout.this.open(context.getViewer());
                        EditorMapTeamLayout.this.save(context.getContainerView());
                    });
                    temp.onClick(context);
                } else {
                    // Any other click removes the first location equal to this one, then redraws
                    // and saves.
                    EditorMapTeamLayout.this.team.getSpawnLocations().remove(value);
                    context.getContainerView().updateView();
                    EditorMapTeamLayout.this.save(context.getContainerView());
                }
            });

            this.setAddItemSlot(VirtualItem.from(XMaterial.LIME_STAINED_GLASS_PANE)
                .withDisplayName("§aAdd Location")
                .withLore(ClickActionsFacade.applyActions(EditorMapTeamLayout.this, Lists.newArrayList(EditorMapTeamLayout.this.t(
                        Translatable.key("editor.maps.template.add-location.description"))),
                    Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Create location"))
        )).whenClick((ctx) -> {
                // The add button's editor starts with no value; an accepted location is appended
                // with Y rounded up, then the screen reopens and saves.
                EditableLocation temp = new EditableLocation(new SlotCompound(), null, null);
                temp.addValidator((valueToValidate) -> RegionUtil.isInside(EditorMapTeamLayout.this.arena.getUniversalRegion(), valueToValidate), Translatable.literal("§cThis location must be inside the universal region."));
                temp.linkView(this.getContainerView(), "temp-spawn-location-component");
                temp.setOnValueChange((value) -> {
                    EditorMapTeamLayout.this.team.getSpawnLocations().add(LocationUtil.roundUpY(value));
                    EditorMapTeamLayout.this.open(ctx.getViewer());
                    EditorMapTeamLayout.this.save(ctx.getContainerView());
                });
                temp.onClick(ctx);
            }));
        }

        @Override
        public void onRender(RenderViewContext context) {
            // Grey panes fill every slot of the list area first, so super.onRender draws the spawn
            // items over them and unused slots stay filled.
            VirtualItem.from(XMaterial.GRAY_STAINED_GLASS_PANE).withDisplayName("§a").withSlots(this.getSlot()).render(context);
            super.onRender(context);
        }

        /**
         * Every location gets the same three actions; value is not used.
         */
        private List<ClickAction> getItemClickActions(Location value) {
            return Lists.newArrayList(
                    ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit location"),
                    ClickAction.legacy(ClickAction.ClickType.RIGHT, "Remove location"),
                    ClickAction.legacy(ClickAction.ClickType.SHIFT_LEFT, "Teleport to location")
            );
        }
    }
}
