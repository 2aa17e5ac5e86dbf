/*
 * Builds the chest-menu editor for one map, and shows different content depending on the map's
 * assistance stage. Stage 1 picks free or grid mode. Stage 2 collects a template: the universal
 * and battle regions, team spawn lists, free-for-all spots and a spectator spot. Stage 3 takes
 * grid parameters. Stage 4 is the full settings panel. Stage 2 and 3 inputs live in the view's
 * metadata under "components.value." keys, while team and free-for-all positions live in this
 * layout's own lists, which are handed to the wizard sub-layouts by reference. Every
 * stage-changing click sets the new stage and then saves, reopens or closes, and onOpen picks the
 * title and row count from the stage.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixduels.editor.layouts.map.group.EditorMapGroupPickerLayout;
import com.norsavo.phoenixduels.facades.MapValidator;
import com.norsavo.phoenixduels.facades.MapsFacade;
import com.norsavo.phoenixduels.internal.ArenaLocation;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.PremiumTeasers;
import com.norsavo.phoenixduels.internal.RegionUtil;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DummyComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableLocation;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableRegion;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers.ObjectModifiers;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.objects.Pair;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.MapType;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;
import com.norsavo.phoenixduels.managers.maps.template.MapTemplate;
import com.norsavo.phoenixduels.managers.maps.template.TemplateRegion;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.compat.Materials;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class EditorMapLayout extends EditorFacade.EditorLayout {

    /**
     * Head items are built once, when the class loads, from embedded texture data. They serve as
     * icons for the mode choices, the requirement marks and the grid axes, and all layout
     * instances share them.
     */
    public static final ItemStack GLOBE_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjU0ODUwMzFiMzdmMGQ4YTRmM2I3ODE2ZWI3MTdmMDNkZTg5YTg3ZjZhNDA2MDJhZWY1MjIyMWNkZmFmNzQ4OCJ9fX0=");
    public static final ItemStack GRID_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmM3NzQ3NTg0NjQyYjkwZDhlNzJjOGI0NWRhNzJhY2I5MjExZWRmZWNkNzhiMzhiN2ZlMGFlOGNkM2EifX19");
    public static final ItemStack GREEN_MARK_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTc5YTVjOTVlZTE3YWJmZWY0NWM4ZGMyMjQxODk5NjQ5NDRkNTYwZjE5YTQ0ZjE5ZjhhNDZhZWYzZmVlNDc1NiJ9fX0=");
    public static final ItemStack RED_MARK_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZWFmYjgzYzVjNDc5OTMyNTM2OWYwYTJhYjZjNGNlMGVmMWVkZmY4NTUxZDdlZjhmN2U4NGE5ZmMyMWIxNDM4NyJ9fX0=");
    public static final ItemStack Y_AXIS_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODhjMGYzN2RlYzc2NGQ2ZTI2YjU3YWE4MjEyNTcyZmJhY2U1ZWU4ZjI3ZjdiNjFjMWZkYWE0N2RkNGM4OTMifX19");
    public static final ItemStack X_AXIS_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDRiZThhZWVjMTE4NDk2OTdhZGM2ZmQxZjE4OWIxNjY0MmRmZjE5ZjI5NTVjMDVkZWFiYTY4YzlkZmYxYmUifX19");

    /**
     * The map being edited. Every click handler and value-change callback in this layout mutates
     * it directly, and save() then persists it.
     */
    private final Map map;
    /**
     * Each of these position lists is passed by reference to a wizard layout, so the
     * create-template handler reads whatever the list holds at click time. The lists belong to
     * this layout instance and nothing here clears them, so they survive reopening the same
     * instance.
     */
    private final List<Location> firstTeamPositions = new ArrayList<>();
    private final List<Location> secondTeamPositions = new ArrayList<>();
    private final List<Location> thirdTeamPositions = new ArrayList<>();
    private final List<Location> fourthTeamPositions = new ArrayList<>();
    private final List<Location> ffaPositions = new ArrayList<>();

    public EditorMapLayout(Map map, EditorFacade.EditorLayout parent) {
        // The title key gets %map% replaced by the map's identifier; onOpen uses this title only
        // when no wizard stage is active.
        super(Translatable.key("editor.titles.maps.map", "%map%", map.getIdentifier()), parent);
        this.map = map;
    }

    @Override
    public boolean shouldEditorLayoutPersist() {
        // Persistence is reported only during stage 2 (template) and stage 3 (grid). Stages 1 and
        // 4 return false.
        return map.getAssistanceStage() == 2
            || map.getAssistanceStage() == 3;
    }

    // Splits a vector into its truncated integer part (first) and its fractional part (second)
    private Pair<Vector, Vector> extractDecimals(Vector origin) {
        // The (int) casts truncate toward zero rather than flooring. For example, x = 12.75 gives
        // an integer part of 12 and a decimal of 0.75, but x = -3.25 gives -3 and -0.25, so the
        // integer part is never rounded down for negative values.
        double x = origin.getX();
        double y = origin.getY();
        double z = origin.getZ();

        double xDecimal = x - (int) x;
        double yDecimal = y - (int) y;
        double zDecimal = z - (int) z;

        Vector decimalVector = new Vector(xDecimal, yDecimal, zDecimal);
        Vector intVector = new Vector((int) x, (int) y, (int) z);
        return new Pair<>(intVector, decimalVector);
    }

    private Region getUniversalRegionMetadata(ContainerView view) {
        // Returns null until a universal region has been defined. The errors and validators of
        // most stage 2 components test this value, so they block input until the region exists.
        return view.<Region>getMetadataOrNull("components.value.template.universal-region", Region.class);
    }

    private List<MapTemplate.DirectionalVector> toRelativeDirectionalVectors(List<Location> positions, Vector origin) {
        // Each location is cloned before subtracting, because Bukkit's Location.subtract changes
        // the location in place. Without the clone, the stored list would be shifted to relative
        // coordinates and a second template creation would subtract the origin twice.
        return positions.stream()
            .map(location -> MapTemplate.DirectionalVector.from(location.clone().subtract(origin)))
            .collect(Collectors.toList());
    }

    private ItemStack getWizardTeamIcon(TeamColor color) {
        // The icon is a leather chestplate dyed with the team's Bukkit color, with the shared item
        // flags added.
        ItemBuilder builder = ItemBuilder.of(Material.LEATHER_CHESTPLATE);
        builder.setLeatherColor(color.getBukkitColor());
        builder.addItemFlags(Constants.ITEM_FLAGS);
        return builder.build();
    }

    private void addWizardTeamComponent(ContainerView view, int x, int y, TeamColor color, String teamName, Translatable title, Translatable description, List<Location> positions) {
        // The universal region is read at click time from the clicking view rather than when the
        // component is built, so the team wizard always gets the latest region. The error shows
        // while no region is set.
        this.addComponent(view, new DummyComponent(SlotCompound.from(x, y), this.createData(ItemBuilder.of(getWizardTeamIcon(color)), title, description))
            .addError(() -> this.getUniversalRegionMetadata(view) == null, Translatable.key("editor.errors.universal-region-required"))
            .setClickAction(ClickAction.NAVIGATE, context -> new EditorMapWizardTeamLayout(this, color, teamName, positions, this.getUniversalRegionMetadata(context.getContainerView())).open(context.getContainerView())));
    }

    private void addWizardFfaComponent(ContainerView view, int x, int y) {
        // This mirrors the team slot, but with a firework icon, and it hands the shared
        // ffaPositions list and the current universal region to the free-for-all wizard.
        this.addComponent(view, new DummyComponent(SlotCompound.from(x, y), this.createData(ItemBuilder.of(Material.FIREWORK_ROCKET)
                .addItemFlags(Constants.ITEM_FLAGS), Translatable.key("editor.maps.template.ffa-position.title"), Translatable.key("editor.maps.template.ffa-position.description")))
            .addError(() -> this.getUniversalRegionMetadata(view) == null, Translatable.key("editor.errors.universal-region-required"))
            .setClickAction(ClickAction.NAVIGATE, context -> new EditorMapWizardFfaLayout(this, ffaPositions, this.getUniversalRegionMetadata(context.getContainerView()))
                .open(context.getContainerView())));
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Stage 1 offers only a choice of map type; nothing is saved here. The chosen type is
        // persisted later, when stage 2 saves.
        if (map.getAssistanceStage() == 1) {
            this.addComponent(view, new DummyComponent(SlotCompound.from(3, 2), createData(GLOBE_ITEM, "Free Mode",
                    "By clicking here you will",
                    "create a free mode map.",
                    "",
                    "&fWhat is Free Mode?",
                    "Free mode allows you to manually ",
                    "create map instances by defining",
                    "yourself all the locations."))
                    .setClickAction(ClickAction.CHOOSE(ClickAction.ClickType.LEFT, Translatable.key("editor.map-messages.actions.free-mode")), context -> {
                        // The type is set and the stage advanced before reopening, because open()
                        // triggers onPrepare again, which then builds the stage 2 components.
                        map.setType(MapType.FREE_MODE);
                        map.setAssistanceStage(2);
                        this.open(context.getContainerView());
                    }));

            // This centre slot only explains map types and has no click action.
            this.addComponent(view, new DummyComponent(SlotCompound.from(5, 2), createData(ItemBuilder.of(Materials.orElse("GLOBE_BANNER_PATTERN", Material.PAPER)).addItemFlags(Constants.ITEM_FLAGS).build(),
                "What is this?",
                "Maps now has a type.",
                "",
                "§fThis type currently can be:",
                " §8- §eFree Mode",
                " §8- §eGrid Mode",
                "",
                "The type of map will define the",
                "nature and behavior of the map.")));

            DummyComponent grid = new DummyComponent(SlotCompound.from(7, 2), createData(GRID_ITEM, "Grid Mode",
                "By clicking here you will",
                "create a grid mode map.",
                "",
                "&fWhat is Grid Mode?",
                "Grid mode allows you to automatically ",
                "create arenas based on",
                "parameters in a grid style."));
            // Outside the premium edition, the grid button shows a teaser and its click opens the
            // teaser page. The map's type and stage stay unchanged.
            boolean gridModeLocked = Duels.getEdition() != Edition.PREMIUM;
            if (gridModeLocked) {
                PremiumTeasers.tease(grid, "grid-mode");
                grid.setClickAction(ClickAction.CHOOSE(ClickAction.ClickType.LEFT, Translatable.key("editor.map-messages.actions.grid-mode")), context ->
                    PremiumTeasers.open(context.getViewer(), "grid-mode"));
            } else {
                grid.setClickAction(ClickAction.CHOOSE(ClickAction.ClickType.LEFT, Translatable.key("editor.map-messages.actions.grid-mode")), context -> {
                    map.setType(MapType.GRID_MODE);
                    map.setAssistanceStage(2);
                    this.open(context.getContainerView());
                });
            }
            this.addComponent(view, grid);
        } else if (map.getAssistanceStage() == 2) {

            // The chosen region is kept under the "template.universal-region" data name. The rest
            // of this layout reads it back from view metadata under
            // "components.value.template.universal-region".
            this.addComponent(view, new EditableRegion(SlotCompound.from(2, 2), this.createData(Material.FURNACE_MINECART,
                Translatable.key("editor.maps.template.universal-region.title"),
                    Translatable.key("editor.maps.template.universal-region.description")), new MutableData<>("template.universal-region"))
                .setOnValueChange(value -> {
                    // The first time a universal region is set, the battle region is seeded with a
                    // copy of it. The clone gives the battle region its own object, so later edits
                    // to one do not move the other. An existing battle region is left alone.
                    if (!view.containsMetadata("components.value.template.battle-region")) {
                        view.setMetadata("components.value.template.battle-region", value.clone(), true);
                    }
                }));
            this.addComponent(view, new EditableRegion(SlotCompound.from(2, 3), this.createData(Material.TNT_MINECART,
                Translatable.key("editor.maps.template.battle-region.title"),
                Translatable.key("editor.maps.template.battle-region.description")), new MutableData<>("template.battle-region"))
                .addValidator(region -> RegionUtil.isInside(this.getUniversalRegionMetadata(view), region)
                    , Translatable.key("editor.map-messages.battle-inside-universal-region"))
                    .addError(() -> this.getUniversalRegionMetadata(view) == null, Translatable.key("editor.errors.universal-region-required")));

            // Team slots sit in columns 4 and 6, rows 2 and 3. The first and second teams are
            // required by the create-template button, while the third and fourth are optional.
            this.addWizardTeamComponent(view, 4, 2, TeamColor.RED, "First Team", Translatable.key("editor.maps.set-up.first-team.title"), Translatable.key("editor.maps.set-up.first-team.description"), firstTeamPositions);
            this.addWizardTeamComponent(view, 4, 3, TeamColor.BLUE, "Second Team", Translatable.key("editor.maps.set-up.second-team.title"), Translatable.key("editor.maps.set-up.second-team.description"), secondTeamPositions);
            this.addWizardTeamComponent(view, 6, 2, TeamColor.GREEN, "Third Team", Translatable.key("editor.maps.set-up.third-team.title"), Translatable.key("editor.maps.set-up.third-team.description"), thirdTeamPositions);
            this.addWizardTeamComponent(view, 6, 3, TeamColor.YELLOW, "Fourth Team", Translatable.key("editor.maps.set-up.fourth-team.title"), Translatable.key("editor.maps.set-up.fourth-team.description"), fourthTeamPositions);
            this.addWizardFfaComponent(view, 8, 2);

            // The spectator position is optional and, like the battle region, must fall inside the
            // universal region. It is stored under "template.spectator-position".
            this.addComponent(view, new EditableLocation(SlotCompound.from(8, 3), this.createData(ItemBuilder.of(Materials.orElse("SPYGLASS", Material.FIRE_CHARGE))
                    .addItemFlags(Constants.ITEM_FLAGS),
                Translatable.key("editor.maps.template.spectator-position.title"),
                Translatable.key("editor.maps.template.spectator-position.description")), EditableLocation.ActionType.SHIFT_TO_DEFINE, new MutableData<>("template.spectator-position"))
                .addValidator(location -> RegionUtil.isInside(this.getUniversalRegionMetadata(view), location), Translatable.key("editor.map-messages.inside-universal-region"))
                .addError(() -> this.getUniversalRegionMetadata(view) == null, Translatable.key("editor.errors.universal-region-required")));

            // Returns to the parent layout, or closes the inventory when this layout has no
            // parent.
            this.addComponent(view, new DummyComponent(SlotCompound.from(4, 5),
                    this.createData(Material.ARROW, "&6Go Back"))
                .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.key("editor.map-messages.actions.create-template")), context -> {
                    if (this.getParent() == null) {
                        context.getContainerView().getViewer().closeInventory();
                    } else {
                        this.getParent().open(context.getContainerView());
                    }
                })
                .setShowClickActions(false).setFixedPosition(true));

            this.addComponent(view, new DummyComponent(SlotCompound.from(5, 5),
                    this.createData(Material.BLACK_STAINED_GLASS_PANE, "&a")).setFixedPosition(true));

            // These flags are computed when the menu is built, so the green or red mark and the
            // ✔/❌ lines reflect state at prepare time and refresh only when the layout is
            // reopened.
            boolean universalRegionPresent = view.containsMetadata("components.value.template.universal-region");
            boolean battleRegionPresent = view.containsMetadata("components.value.template.battle-region");
            boolean firstTeamPresent = !this.firstTeamPositions.isEmpty();
            boolean secondTeamPresent = !this.secondTeamPositions.isEmpty();
            this.addComponent(view, new DummyComponent(SlotCompound.from(6, 5), this.createData((universalRegionPresent && battleRegionPresent && firstTeamPresent && secondTeamPresent) ? GREEN_MARK_ITEM : RED_MARK_ITEM,
                    "Create template",
                    "By clicking here you will be able",
                    "to define the spectator location.",
                    "This location will be used for",
                    "",
                    "&fRequirements: ",
                    "§8- " + (universalRegionPresent ? "§a✔" : "§c❌") + " Universal Region defined",
                    "§8- " + (battleRegionPresent ? "§a✔" : "§c❌") + " Battle Region defined",
                    "§8- " + (firstTeamPresent ? "§a✔" : "§c❌") + " First Team defined",
                    "§8- " + (secondTeamPresent ? "§a✔" : "§c❌") + " Second Team defined"))
                    .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.key("editor.map-messages.actions.create-template")), context -> {
                        // The requirements are checked again at click time. When any of them is
                        // missing, the click does nothing and gives no message.
                        if (!view.containsMetadata("components.value.template.universal-region")
                                || !view.containsMetadata("components.value.template.battle-region")
                                || firstTeamPositions.isEmpty()
                                || secondTeamPositions.isEmpty()) {
                            return;
                        }
                        Region universalRegion = view.getMetadata("components.value.template.universal-region", Region.class);
                        Region battleRegion = view.getMetadata("components.value.template.battle-region", Region.class);
                        // The spectator position may be absent, so the nullable getter is used and
                        // the value is checked further down.
                        Location spectatorPosition = view.getMetadataOrNull("components.value.template.spectator-position", Location.class);

                        // Template positions are stored relative to the block-aligned center of the universal region
                        Pair<Vector, Vector> extracted = this.extractDecimals(universalRegion.getCenterPosition());
                        Vector origin = extracted.getFirst();

                        // Both corners of each region are cloned before subtracting, so the Region
                        // objects still held in view metadata keep their world coordinates.
                        this.map.getTemplate().setUniversalRegion(new TemplateRegion(
                            universalRegion.getMinimumPosition().clone().subtract(origin),
                            universalRegion.getMaximumPosition().clone().subtract(origin)
                        ));
                        this.map.getTemplate().setBattleRegion(new TemplateRegion(
                            battleRegion.getMinimumPosition().clone().subtract(origin),
                            battleRegion.getMaximumPosition().clone().subtract(origin)
                        ));
                        // Teams 0 and 1 are always overwritten. Indexes 2 and 3 are written only
                        // when their lists have entries, so earlier third or fourth team positions
                        // in the template stay when those lists are empty. Each get(index) assumes
                        // the template's team list has that many entries.
                        this.map.getTemplate().getTeams().get(0).setPositions(this.toRelativeDirectionalVectors(firstTeamPositions, origin));
                        this.map.getTemplate().getTeams().get(1).setPositions(this.toRelativeDirectionalVectors(secondTeamPositions, origin));
                        if (!thirdTeamPositions.isEmpty()) {
                            this.map.getTemplate().getTeams().get(2).setPositions(this.toRelativeDirectionalVectors(thirdTeamPositions, origin));
                        }
                        if (!fourthTeamPositions.isEmpty()) {
                            this.map.getTemplate().getTeams().get(3).setPositions(this.toRelativeDirectionalVectors(fourthTeamPositions, origin));
                        }
                        if (!ffaPositions.isEmpty()) {
                            this.map.getTemplate().setFreeForAllPositions(this.toRelativeDirectionalVectors(ffaPositions, origin));
                        }
                        if (spectatorPosition != null) {
                            this.map.getTemplate().setSpectatorLocation(MapTemplate.DirectionalVector.from(spectatorPosition.clone().subtract(origin)));
                        }
                        // The template arena is anchored at the origin in the universal region's
                        // world. It becomes arena 0, appended when the map has no arenas and
                        // otherwise replacing the first one, while other arenas stay as they are.
                        VirtualArena templateArena = new VirtualArena(ArenaLocation.from(origin.toLocation(universalRegion.getWorld())));
                        if (this.map.getArenas().isEmpty()) {
                            this.map.getArenas().add(templateArena);
                        } else {
                            this.map.getArenas().set(0, templateArena);
                        }

                        // Free mode skips the grid stage and goes straight to the settings panel
                        // (stage 4); grid mode moves on to stage 3 to configure generation.
                        if (this.map.getType() == MapType.FREE_MODE) {
                            this.map.setAssistanceStage(4);
                        } else {
                            this.map.setAssistanceStage(3);
                        }

                        // The "updated" message is sent before the blob file is generated. If
                        // generation throws, the error is shown to the viewer, but the handler
                        // still saves and reopens with the new stage.
                        try {
                            view.getViewer().sendMessage(Translations.t("editor.map-messages.blob-updated"));
                            Duels.getMapsManager().generateBlobFile(this.map);
                        } catch (Exception e) {
                            Translations.error(view.getViewer(), e);
                        }

                        // Saving comes before reopening, so the next onPrepare sees the persisted
                        // stage and builds the matching screen.
                        this.save(context.getContainerView());
                        this.open(context.getContainerView());
                    })
                    .setFixedPosition(true));
        } else if (map.getAssistanceStage() == 3) {
            // The grid location is synced with the first arena's reference location, which stage 2
            // placed at the template origin. It becomes null when the map has no arenas, and the
            // generate handler then refuses to run.
            MutableData.syncData(view, "world-grid.location", map.getArenas().isEmpty() ? null : map.getArenas().get(0).getReference().toLocation());
            // The values handed to syncData (250 spacing, 5 columns, 5 rows) are the starting
            // values shown when nothing has been stored yet.
            this.addComponent(view, new EditableNumber(SlotCompound.from(4, 2), createData(Material.PAINTING,
                    "Spacing Between Arenas",
                    "By clicking here, you can",
                    "define the spacing between ",
                    "two arenas."),
                    MutableData.syncData(view, "world-grid.space-between", 250)));
            this.addComponent(view, new EditableNumber(SlotCompound.from(5, 2), createData(X_AXIS_ITEM,
                    "Columns (X axis)",
                    "By clicking here, you can",
                    "define how many arenas will be",
                    "generated along the X-axes."),
                    MutableData.syncData(view, "world-grid.columns", 5))
                    .addModifier(ObjectModifiers.GREATHER_THEN(2)));
            this.addComponent(view, new EditableNumber(SlotCompound.from(6, 2), createData(Y_AXIS_ITEM,
                    "Rows (Z axis)",
                    "By clicking here, you can",
                    "define how many arenas will be",
                    "generated along the Y-axes."),
                    MutableData.syncData(view, "world-grid.rows", 5))
                    .addModifier(ObjectModifiers.GREATHER_THEN(2)));

            boolean spacingPresent = view.containsMetadata("components.value.world-grid.space-between");
            boolean columnsPresent = view.containsMetadata("components.value.world-grid.columns");
            boolean rowsPresent = view.containsMetadata("components.value.world-grid.rows");
            this.addComponent(view, new DummyComponent(SlotCompound.from(6, 4), createData((spacingPresent && columnsPresent && rowsPresent) ? GREEN_MARK_ITEM : RED_MARK_ITEM,
                        "Generate grid",
                        "By clicking here, you will be able",
                        "to generate the arenas.",
                        "",
                        "&fRequirements: ",
                        "§8- " + (spacingPresent ? "§a✔" : "§c❌") + " Spacing defined",
                        "§8- " + (columnsPresent ? "§a✔" : "§c❌") + " Columns defined",
                        "§8- " + (rowsPresent ? "§a✔" : "§c❌") + " Rows defined"))
                    .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.key("editor.map-messages.actions.generate-grid")), context -> {
                        // The location key is also required here, although it does not appear in
                        // the requirement lines. Any missing key makes the click return silently.
                        if (!view.containsMetadata("components.value.world-grid.location") || !view.containsMetadata("components.value.world-grid.space-between") || !view.containsMetadata("components.value.world-grid.columns") || !view.containsMetadata("components.value.world-grid.rows")) {
                            return;
                        }
                        Location location = view.getMetadata("components.value.world-grid.location", Location.class);
                        // Values are read as Number and converted with intValue, so a fractional
                        // entry such as 250.9 becomes a spacing of 250.
                        int spaceBetween = view.getMetadata("components.value.world-grid.space-between", Number.class).intValue();
                        int columns = view.getMetadata("components.value.world-grid.columns", Number.class).intValue();
                        int rows = view.getMetadata("components.value.world-grid.rows", Number.class).intValue();

                        // The generator receives the map, the grid anchor location, the spacing,
                        // the column and row counts, and the viewer.
                        Duels.getGridArenaGenerator().generateGrid(map, location, spaceBetween, columns, rows, context.getViewer());

                        // The stage moves to 4 as soon as generateGrid returns. The map is saved
                        // and the inventory closed rather than reopened.
                        map.setAssistanceStage(4);
                        this.save(context.getContainerView());

                        context.getViewer().closeInventory();
                    }).setFixedPosition(true));
        } else if (map.getAssistanceStage() == 4) {
            // Stage 4 is the regular settings panel, and each prepare method below builds one
            // component from the map's current state.
            this.addComponent(view, this.prepareIdentifierComponent(view));

            this.addComponent(view, new NavigableComponent(SlotCompound.from(4, 2), this.createData(ItemBuilder.of(map.getDisplayIcon())
                .addItemFlags(Constants.ITEM_FLAGS), Translatable.key("editor.maps.display.title"), Translatable.key("editor.maps.display.description")), new EditorMapDisplayLayout(map, this)));

            this.addComponent(view, this.prepareAllowedModesComponent(view));
            this.addComponent(view, this.prepareGroupComponent());
            this.addComponent(view, this.prepareTemplateComponent(view));
            this.addComponent(view, this.prepareArenasComponent(view));
            this.addComponent(view, this.prepareRegenerationComponent(view));
            this.addComponent(view, this.prepareTeleportToLobbyComponent(view));
            this.addComponent(view, this.prepareAutoGenerationComponent(view));
            this.addComponent(view, this.prepareStateComponent(view));
            this.addComponent(view, this.prepareDeleteComponent(view));
            this.addComponent(view,this.prepareValidateComponent(view));
        }
    }

    @Override
    public void onOpen(OpenViewContext context) {

        // Stages 1 and 3 use fixed English titles, stage 2 uses a translation key, and any other
        // stage uses the layout's own map title. The row count always comes from getNeededRows.
        int assistanceStage = map.getAssistanceStage();

        if (assistanceStage == 1) {
            context.setContainerTitle("[1/3] Choosing mode");
        } else if (assistanceStage == 2) {
            context.setContainerTitle(t("editor.titles.maps.create.second")[0]);
        } else if (assistanceStage == 3) {
            context.setContainerTitle("[3/3] Preparing grid");
        } else {
            context.setContainerTitle(t(getTitle())[0]);
        }
        context.setContainerType(ContainerType.fromRows(getNeededRows(context.getContainerView())));
    }

    private DisplayableComponent prepareIdentifierComponent(ContainerView view) {
        // The modifier runs on each new identifier in order. It rejects blank input, rejects any
        // space, normalizes with ID_NORMALIZER and rejects a normalized id that getMapOrNull
        // already resolves. For example, "   " fails the first check and "my map" fails the
        // second.
        return new EditableString(SlotCompound.from(3, 2), this.createData(Material.NAME_TAG,
                Translatable.key("editor.maps.identifier.title"),
                Translatable.key("editor.maps.identifier.description")),
            map.getIdentifier()).addModifier(input -> {
                if(input.replace(" ", "").isEmpty()) {
                    throw new IllegalArgumentException(t("editor.errors.invalid-input")[0]);
                }
                if(input.contains(" ")) {
                    throw new IllegalArgumentException(t("editor.errors.no-spaces")[0]);
                }
                String normalized = ObjectModifiers.ID_NORMALIZER.process(input);
                if (Duels.getMapsManager().getMapOrNull(normalized) != null) {
                    throw new IllegalArgumentException(t("editor.errors.identifier-already-in-use")[0]);
                }
                return normalized;
            })
            .setOnValueChange(value -> {
                // Only a value that passed the modifier reaches this callback, which renames the
                // map and saves it at once.
                map.setIdentifier(value);
                this.save(view);
            });
    }

    private DisplayableComponent prepareTemplateComponent(ContainerView view) {
        // The first arena is the template reference. Both arena objects are captured when the
        // component is built, so the click handler works with that snapshot.
        VirtualArena virtualArena = map.getArenas().isEmpty() ? null : map.getArenas().get(0);
        PhysicalArena physicalArena = virtualArena == null ? null : new PhysicalArena(this.map, virtualArena);

        return new DummyComponent(this.createData(6, 2, Materials.orElse("END_CRYSTAL", Material.ENDER_PEARL),
                Translatable.key("editor.maps.template.title"),
                Translatable.key("editor.maps.template.description")))
                .setClickAction(ClickAction.NAVIGATE, context -> {

                    // A shift plus left click teleports the viewer to the template arena first and
                    // then continues with the same checks, so the template layout or the invalid
                    // prompt still opens afterwards.
                    if (physicalArena != null && context.getClick().isShiftClick() && context.getClick().isLeftClick()) {
                        Duels.getScheduler().teleport(context.getViewer(), physicalArena.getPositionReference());
                    }
                    // The confirmation explains that the template is invalid. Confirming sends the
                    // map back to stage 2 and reopens this layout so the template can be redone;
                    // cancelling simply reopens the layout.
                    Runnable invalidTemplate = () -> {
                        Player player = context.getViewer();
                        ConfirmationMenu confirmation = new ConfirmationMenu((ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance().getConfiguration("confirmation_menu"),
                                "Invalid template. If proceeded, you will have to redo.",
                                () -> {
                                    try {
                                        map.setAssistanceStage(2);
                                        open(player);
                                    } catch (Exception e) {
                                        Translations.error(player, e);
                                    }
                                },
                                () -> open(player));
                        confirmation.open(player);
                    };

                    // The live arena list is checked at click time, while virtualArena comes from
                    // prepare time; either being empty or null counts as an invalid template.
                    if (map.getArenas().isEmpty() || virtualArena == null) {
                        invalidTemplate.run();
                        return;
                    }

                    // An arena whose reference location has a null world is treated as invalid
                    // too, which avoids opening the template editor on it.
                    if(virtualArena.getReference().getWorld() == null) {
                        invalidTemplate.run();
                        return;
                    }

                    // Only after all checks pass does the template layout open, with the physical
                    // arena built from the first arena.
                    new EditorMapTemplateLayout(physicalArena, map, this).open(context.getViewer());
                });
    }

    private DisplayableComponent prepareArenasComponent(ContainerView view) {
        NavigableComponent component = new NavigableComponent(this.createData(7, 2, Materials.orElse("SHULKER_SHELL", Material.LEATHER),
                Translatable.key("editor.maps.arenas.title"),
                Translatable.key("editor.maps.arenas.description")), new EditorMapArenasLayout(map, this));
        return component;
    }

    private DisplayableComponent prepareAllowedModesComponent(ContainerView view) {
        NavigableComponent component = new NavigableComponent(this.createData(3, 3, ItemBuilder.of(Material.DIAMOND_AXE).addItemFlags(Constants.ITEM_FLAGS).build(),
            Translatable.key("editor.maps.allowed-modes.title"),
            Translatable.key("editor.maps.allowed-modes.description")), new EditorMapAllowedModesLayout(map, this));
        return component;
    }

    private DisplayableComponent prepareRegenerationComponent(ContainerView view) {
        // The toggle shows as enabled only when the template has a universal region and
        // regeneration is on.
        EditableBoolean editable = new EditableBoolean(SlotCompound.from(4, 3), this.createData(Material.GOLDEN_APPLE,
            Translatable.key("editor.maps.regeneration.title"),
            Translatable.key("editor.maps.regeneration.description")), label("enabled"), map.getTemplate()
            .getUniversalRegion() != null && map.isRegenerationEnabled());

        // The three warnings mirror the three lock conditions below. These are WorldEdit
        // regeneration without WorldEdit installed, no universal region, and regeneration off
        // while the map pool has no available instances.
        editable.addWarning(() -> {
                return map.getRegenEngine() == RegenEngine.WORLDEDIT && !PhoenixDuels.getLegacyInstance().isWorldEditInstalled();
            }, "Arena Regeneration requires WorldEdit/FAWE plugin.");
        editable.addWarning(() -> map.getTemplate().getUniversalRegion() == null, "Arena regeneration not allowed, region not defined.");
        editable.addWarning(() -> !map.isRegenerationEnabled() && Duels.getMapsManager().getMapPool(map).countAvailableInstances() == 0, "There are no available instances.");


        // Because && binds tighter than ||, the first clause reads as "WorldEdit engine and
        // WorldEdit not installed". Any single clause locks the toggle.
        editable.setLocked(value -> {
            return map.getRegenEngine() == RegenEngine.WORLDEDIT && !PhoenixDuels.getLegacyInstance().isWorldEditInstalled()
                || map.getTemplate().getUniversalRegion() == null
                || (!map.isRegenerationEnabled() && Duels.getMapsManager().getMapPool(map).countAvailableInstances() == 0);
        });

        // Clicking opens the regeneration layout for the viewer of the view captured at prepare
        // time.
        editable.setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT,
            "Edit Regeneration"), click -> {
            new EditorMapsRegenerationLayout(map, this).open(view.getViewer());
        });
        return editable;
    }

    private DisplayableComponent prepareTeleportToLobbyComponent(ContainerView view) {
        // The teleport-to-lobby flag is written to the map and saved on every change.
        return new EditableBoolean(SlotCompound.from(6, 3), this.createData(Material.ENDER_EYE,
            Translatable.key("editor.maps.teleport-lobby.title"),
            Translatable.key("editor.maps.teleport-lobby.description")
        ), label("enabled"), map.isTeleportToLobby())
            .setOnValueChange(value -> {
                map.setTeleportToLobby(value);
                this.save(view);
            });
    }

    private DisplayableComponent prepareAutoGenerationComponent(ContainerView view) {
        // Outside the premium edition, the component points at a placeholder layout, is locked
        // permanently and shows the auto-generation teaser.
        boolean autoGenerationLocked = Duels.getEdition() != Edition.PREMIUM;
        NavigableComponent component = new NavigableComponent(this.createData(7, 3, Material.OAK_SAPLING,
            Translatable.key("editor.maps.auto-generation.title"),
            Translatable.key("editor.maps.auto-generation.description")),
            autoGenerationLocked ? new EditorMainLayout.DummyLayout(this) : new EditorMapAutoGenerationLayout(map, this));
        if (autoGenerationLocked) {
            component.setLocked(__ -> true);
            PremiumTeasers.tease(component, "arena-auto-generation");
        }
        return component;
    }


    private DisplayableComponent prepareStateComponent(ContainerView view) {
        // The dye colour is picked at prepare time from the current enabled flag. Each toggle
        // updates the map and saves, and the colour follows on the next rebuild.
        return new EditableBoolean(SlotCompound.from(3, 5), this.createData(map.isEnabled() ? Material.LIME_DYE : Material.GRAY_DYE,
                Translatable.key("editor.maps.enabled.title"),
                Translatable.key("editor.maps.enabled.description")), label("enabled"), map.isEnabled())
            .setOnValueChange(value -> {
                map.setEnabled(value);
                this.save(view);
            })
            .setFixedPosition(true);
    }

    private DisplayableComponent prepareGroupComponent() {
        // The description shows the "none" label when the group is an empty string. getGroup must
        // not return null here, because isEmpty is called on it.
        boolean locked = Duels.getEdition() != Edition.PREMIUM;
        String group = map.getGroup();
        NavigableComponent component = new NavigableComponent(SlotCompound.from(5, 2), this.createData(Material.CHEST,
            Translatable.key("editor.maps.group.title"),
            Translatable.key("editor.maps.group.description", "%group%", group.isEmpty() ? t("labels.none")[0] : group)),
            locked ? new EditorMainLayout.DummyLayout(this) : new EditorMapGroupPickerLayout(map, this));
        // The default navigate action line is replaced with a "choose" action that uses the groups
        // label.
        component.replaceDisplayAction(ClickAction.CHOOSE(ClickAction.ClickType.LEFT, Translatable.key("editor.groups.label")));

        if (locked) {
            component.setLocked(__ -> true);
            PremiumTeasers.tease(component, "map-groups");
        }
        return component;
    }

    private DisplayableComponent prepareValidateComponent(ContainerView view) {
        // Validation is gated by PremiumTeasers.isLite rather than by the edition check used
        // elsewhere, both in the click and in the lock below.
        DummyComponent component = new DummyComponent(SlotCompound.from(8, 5), this.createData(Materials.orElse("SPYGLASS", Material.COMPASS),
            Translatable.key("editor.maps.validate.title"),
            Translatable.key("editor.maps.validate.description")));

        component.setClickAction(new ClickAction(ClickAction.ClickType.LEFT, label("validate-map")), context -> {
            Player player = context.getViewer();
            if (PremiumTeasers.isLite()) {
                PremiumTeasers.open(player, "map-validation");
                return;
            }
            player.closeInventory();
            // The inventory is closed first so the player can read the validation results that
            // MapValidator sends after checking against live data.
            MapValidator.send(player, MapValidator.validate(map, MapValidator.live()));
        }).setFixedPosition(true);

        if (PremiumTeasers.isLite()) {
            component.setLocked(__ -> true);
            PremiumTeasers.tease(component, "map-validation");
        }
        return component;
    }

    private DisplayableComponent prepareDeleteComponent(ContainerView view) {
        // For a map that is not registered, the click just goes back without confirmation. A
        // registered map asks first; confirming unregisters it, reports the deletion, closes the
        // menu and opens the parent if there is one. Errors go to the player, and cancelling
        // reopens this layout.
        DisplayableComponent component = this.createComponent(this.createData(7, 5, Material.BARRIER,
                Translatable.key("editor.maps.delete.title"),
                Translatable.key("editor.maps.delete.description")),
                Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("delete-map"))), context -> {
                    Player player = context.getViewer();
                    if (!map.isRegistered()) {
                        if (this.getParent() == null) {
                            player.closeInventory();
                        } else {
                            this.getParent().open(player);
                        }
                        return;
                    }
                    ConfirmationMenu confirmation = new ConfirmationMenu((ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance().getConfiguration("confirmation_menu"),
                            t("editor.maps.delete.confirm", "%map%", map.getIdentifier())[0],
                            () -> {
                                MapsManager manager = Duels.getMapsManager();
                                try {
                                    manager.unregisterMap(map, true);
                                    Translations.send(player, t("editor.messages.map-deleted"));
                                    player.closeInventory();
                                    if (this.getParent() != null) {
                                        this.getParent().open(player);
                                    }
                                } catch (Exception e) {
                                    Translations.error(player, e);
                                }
                            },
                            () -> this.open(player));
                    confirmation.open(player);
                }).setFixedPosition(true);
        return component;
    }

    private void save(ContainerView view) {
        // Every change is saved through MapsFacade with the map and the current view; the change
        // handlers in this layout call this right after mutating the map.
        MapsFacade.saveMap(map, view);
    }
}
