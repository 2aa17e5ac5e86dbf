/*
 * Drives a staged map-setup wizard and, once setup is done, the map's settings menu, choosing
 * which buttons to build from the map's assistance stage. Stage 1 picks free or grid mode, and
 * stage 2 collects regions and spawn positions in view metadata and in this instance's position
 * lists. On "Create template", stage 2 converts all of that into offsets from an integer origin
 * and stores them in the map's template. Stage 3 collects grid parameters and hands them to the
 * grid generator, and stage 4 shows the regular settings buttons. Each stage change is followed by
 * save and a reopen (or close), so onPrepare and onOpen rebuild the container for the new stage.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.EditorMainLayout;
import com.norsavo.phoenixduels.internal.ArenaLocation;
import com.norsavo.phoenixduels.internal.Constants;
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
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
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

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * One instance edits a single map. The team and free-for-all positions live in fields here, so
 * they survive reopening this same instance between stages but are not carried to a fresh
 * instance.
 */
public class EditorMapLayout extends EditorFacade.EditorLayout {
    /**
     * Shared skull icons, built once at class load from encoded texture data through the NMS
     * factory. These six constants serve as the mode buttons, the green or red requirement markers
     * and the axis icons of the grid stage.
     */
    public static final ItemStack GLOBE_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjU0ODUwMzFiMzdmMGQ4YTRmM2I3ODE2ZWI3MTdmMDNkZTg5YTg3ZjZhNDA2MDJhZWY1MjIyMWNkZmFmNzQ4OCJ9fX0=");
    public static final ItemStack GRID_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmM3NzQ3NTg0NjQyYjkwZDhlNzJjOGI0NWRhNzJhY2I5MjExZWRmZWNkNzhiMzhiN2ZlMGFlOGNkM2EifX19");
    public static final ItemStack GREEN_MARK_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTc5YTVjOTVlZTE3YWJmZWY0NWM4ZGMyMjQxODk5NjQ5NDRkNTYwZjE5YTQ0ZjE5ZjhhNDZhZWYzZmVlNDc1NiJ9fX0=");
    public static final ItemStack RED_MARK_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZWFmYjgzYzVjNDc5OTMyNTM2OWYwYTJhYjZjNGNlMGVmMWVkZmY4NTUxZDdlZjhmN2U4NGE5ZmMyMWIxNDM4NyJ9fX0=");
    public static final ItemStack Y_AXIS_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODhjMGYzN2RlYzc2NGQ2ZTI2YjU3YWE4MjEyNTcyZmJhY2U1ZWU4ZjI3ZjdiNjFjMWZkYWE0N2RkNGM4OTMifX19");
    public static final ItemStack X_AXIS_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDRiZThhZWVjMTE4NDk2OTdhZGM2ZmQxZjE4OWIxNjY0MmRmZjE5ZjI5NTVjMDVkZWFiYTY4YzlkZmYxYmUifX19");

    /**
     * The map being edited. Click handlers change it in place and then call save to register or
     * persist it.
     */
    private final Map map;

    /**
     * Absolute spawn locations for template teams 0 to 3, in that order. Each list is handed by
     * reference to an EditorMapWizardTeamLayout, which fills it; the create handler converts the
     * lists into relative positions.
     */
    private final List<Location> firstTeamPositions = new ArrayList<>();
    private final List<Location> secondTeamPositions = new ArrayList<>();
    private final List<Location> thirdTeamPositions = new ArrayList<>();
    private final List<Location> fourthTeamPositions = new ArrayList<>();
    /**
     * Free-for-all spawn locations, filled through EditorMapWizardFfaLayout and written to the
     * template only when non-empty.
     */
    private final List<Location> ffaPositions = new ArrayList<>();

    /**
     * The title key gets the map identifier substituted for %map%. The parent may be null, and the
     * back and delete buttons then close the inventory instead of opening it.
     */
    public EditorMapLayout(Map map, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.maps.map", "%map%", map.getIdentifier()), parent);
        this.map = map;
    }

    @Override
    public boolean shouldEditorLayoutPersist() {
        // Returns true only in stages 2 and 3, the stages whose unsaved input is held in this
        // instance's lists and in view metadata.
        return map.getAssistanceStage() == 2 || map.getAssistanceStage() == 3;
    }

    /**
     * Splits a vector into a truncated integer part and the remainder. The int cast truncates
     * toward zero, so 12.5 gives 12 and 0.5, while -3.7 gives -3 and -0.7. The create handler uses
     * only the integer part, as the template origin.
     */
    private Pair<Vector, Vector> extractDecimals(Vector origin) {
        double x = origin.getX();
        double y = origin.getY();
        double z = origin.getZ();

        double xDecimal = x - (int)x;
        double yDecimal = y - (int)y;
        double zDecimal = z - (int)z;

        Vector decimalVector = new Vector(xDecimal, yDecimal, zDecimal);
        Vector intVector = new Vector((int)x, (int)y, (int)z);
        return new Pair<>(intVector, decimalVector);
    }

    /**
     * Returns the universal region from view metadata, or null until one has been defined. The
     * validators, the error checks and the wizard sub-layouts all read the region through this
     * method.
     */
    private Region getUniversalRegionMetadata(ContainerView view) {
        return view.getMetadataOrNull("components.value.template.universal-region", Region.class);
    }

    private List<MapTemplate.DirectionalVector> toRelativeDirectionalVectors(List<Location> positions, Vector origin) {
        // Clones before subtracting because Bukkit's Location.subtract changes the location
        // itself. Without the clone, the stored positions would be shifted. Example: a location at
        // (105, 64, -20) with origin (100, 60, -25) becomes the offset (5, 4, 5).
        return positions.stream().map(location -> MapTemplate.DirectionalVector.from(location.clone().subtract(origin))).collect(Collectors.toList());
    }

    /**
     * Builds a leather chestplate dyed with the team's Bukkit color, with the shared item flags
     * applied, to use as the team's button icon.
     */
    private ItemStack getWizardTeamIcon(TeamColor color) {
        ItemBuilder builder = ItemBuilder.of(XMaterial.LEATHER_CHESTPLATE);
        builder.setLeatherColor(color.getBukkitColor());
        builder.addItemFlags(Constants.ITEM_FLAGS);

        return builder.build();
    }

    /**
     * Adds a team button that shows an error while no universal region is set. The click reads the
     * region again from the clicking view, not from the prepare-time view. It then opens the team
     * wizard with the shared positions list, so the positions added there land directly in this
     * layout's field.
     */
    private void addWizardTeamComponent(ContainerView view, int x, int y, TeamColor color, String teamName, Translatable title, Translatable description, List<Location> positions) {
        addComponent(view, new DummyComponent(SlotCompound.from(x, y), createData(ItemBuilder.of(getWizardTeamIcon(color)), title, description))
                .addError(() -> getUniversalRegionMetadata(view) == null, Translatable.key("editor.errors.universal-region-required"))
                .setClickAction(ClickAction.NAVIGATE, context -> {
                    // The region passed here is the region at click time, so redefining the
                    // universal region after prepare is still seen.
                    new EditorMapWizardTeamLayout(this, color, teamName, positions, getUniversalRegionMetadata(context.getContainerView())).open(context.getContainerView());
                }));
    }

    /**
     * Works like addWizardTeamComponent, but uses a fixed firework icon and opens the free-for-all
     * wizard on the ffaPositions list.
     */
    private void addWizardFfaComponent(ContainerView view, int x, int y) {
        addComponent(view, new DummyComponent(SlotCompound.from(x, y), createData(ItemBuilder.of(XMaterial.FIREWORK_ROCKET)
                .addItemFlags(Constants.ITEM_FLAGS),
                Translatable.key("editor.maps.template.ffa-position.title"),
                Translatable.key("editor.maps.template.ffa-position.description")))
                .addError(() -> getUniversalRegionMetadata(view) == null,
                        Translatable.key("editor.errors.universal-region-required"))
                .setClickAction(ClickAction.NAVIGATE, context -> {
                    new EditorMapWizardFfaLayout(this, ffaPositions, getUniversalRegionMetadata(context.getContainerView()))
                            .open(context.getContainerView());
                }));
    }

    /**
     * Builds the components for the current assistance stage only. A stage value outside 1 to 4
     * adds no components.
     */
    @Override
    public void onPrepare(ContainerView view) {
        // Stage 1 offers three slots: free mode, an information item and grid mode.
        if(map.getAssistanceStage() == 1) {
            addComponent(view, new DummyComponent(SlotCompound.from(3, 2), createData(
                    GLOBE_ITEM,
                    "Free Mode",
                    "By clicking here you will",
                    "create a free mode map.",
                    "",
                    "&fWhat is Free Mode?",
                    "Free mode allows you to manually ",
                    "create map instances by defining",
                    "yourself all the locations.")).setClickAction(ClickAction.CHOOSE(ClickAction.ClickType.LEFT,
                    Translatable.literal("Free Mode")),
                    context -> {
                // Choosing free mode sets the type and moves to stage 2. It then reopens this
                // layout so the stage 2 components and title are built.
                map.setType(MapType.FREE_MODE);
                map.setAssistanceStage(2);
                open(context.getContainerView());
            }));
            addComponent(view, new DummyComponent(SlotCompound.from(5, 2), createData(
                    ItemBuilder.of(XMaterial.GLOBE_BANNER_PATTERN.or(XMaterial.PAPER))
                            .addItemFlags(Constants.ITEM_FLAGS)
                            .build(),
                    "What is this?",
                   "Maps now has a type.",
                    "",
                    "§fThis type currently can be:",
                    " §8- §eFree Mode",
                    " §8- §eGrid Mode",
                    "",
                    "The type of map will define the",
                    "nature and behavior of the map."
            )));
            // Grid mode is available only on the premium edition.
            boolean gridModeLocked = Duels.getEdition() != Edition.PREMIUM;
            DummyComponent gridComponent = new DummyComponent(SlotCompound.from(7, 2), createData(
                    GRID_ITEM,
                    "Grid Mode",
                    "By clicking here you will",
                    "create a grid mode map.",
                    "",
                    "&fWhat is Grid Mode?",
                    "Grid mode allows you to automatically ",
                    "create arenas based on",
                    "parameters in a grid style."));
            // When locked, both warnings always show, and the click action is a no-op, so choosing
            // grid mode neither changes the type nor advances the stage.
            if(gridModeLocked) {
                gridComponent.addWarning(() -> true, Translatable.key("plans.unlock-premium"));
                gridComponent.addWarning(() -> true, Translatable.key("plans.upgrade-at"));
                gridComponent.setClickAction(ClickAction.CHOOSE(ClickAction.ClickType.LEFT,
                        Translatable.literal("Grid Mode")), context -> {});
            } else {
                gridComponent.setClickAction(ClickAction.CHOOSE(ClickAction.ClickType.LEFT,
                        Translatable.literal("Grid Mode")), context -> {
                    // Unlike free mode, grid mode moves to stage 3 after the template is created
                    // (see the stage switch in the create handler).
                    map.setType(MapType.GRID_MODE);
                    map.setAssistanceStage(2);
                    open(context.getContainerView());
                });
            }
            addComponent(view, gridComponent);
        } else if(map.getAssistanceStage() == 2) {
            // Stage 2 starts with the universal region. When it first changes, the battle region
            // is seeded with a clone of it, so the battle-region requirement is met by default.
            // The clone keeps later edits to one region from moving the other.
            addComponent(view, new EditableRegion(SlotCompound.from(2, 2), createData(
                    XMaterial.FURNACE_MINECART,
                    Translatable.key("editor.maps.template.universal-region.title"),
                    Translatable.key("editor.maps.template.universal-region.description")
                    ), new MutableData<>("template.universal-region"))
                            .setOnValueChange(value -> {
                                // The seed happens only while no battle region exists, so a battle
                                // region the player already set is never overwritten.
                                if(!view.containsMetadata("components.value.template.battle-region")) {
                                    view.setMetadata("components.value.template.battle-region", value.clone(), true);
                                }
                            }));
            // The battle region must lie entirely within the universal region, and it shows an
            // error until a universal region exists.
            addComponent(view, new EditableRegion(SlotCompound.from(2, 3), createData(
                            XMaterial.TNT_MINECART,
                            Translatable.key("editor.maps.template.battle-region.title"),
                            Translatable.key("editor.maps.template.battle-region.description")
                    ), new MutableData<>("template.battle-region"))
                    .addValidator(region -> RegionUtil.isInside(getUniversalRegionMetadata(view), region), Translatable.literal("§cThe battle region must be entirely inside the universal region."))
                    .addError(() -> getUniversalRegionMetadata(view) == null,
                            Translatable.key("editor.errors.universal-region-required")));
            // The four team buttons sit at slots (4,2), (4,3), (6,2) and (6,3). Only the first two
            // teams are required by the create button.
            addWizardTeamComponent(view, 4, 2, TeamColor.RED, "First Team",
                    Translatable.key("editor.maps.set-up.first-team.title"),
                    Translatable.key("editor.maps.set-up.first-team.description"),
                    firstTeamPositions);
            addWizardTeamComponent(view, 4, 3, TeamColor.BLUE, "Second Team",
                    Translatable.key("editor.maps.set-up.second-team.title"),
                    Translatable.key("editor.maps.set-up.second-team.description"),
                    secondTeamPositions);
            addWizardTeamComponent(view, 6, 2, TeamColor.GREEN, "Third Team",
                    Translatable.key("editor.maps.set-up.third-team.title"),
                    Translatable.key("editor.maps.set-up.third-team.description"),
                    thirdTeamPositions);
            addWizardTeamComponent(view, 6, 3, TeamColor.YELLOW, "Fourth Team",
                    Translatable.key("editor.maps.set-up.fourth-team.title"),
                    Translatable.key("editor.maps.set-up.fourth-team.description"),
                    fourthTeamPositions);
            addWizardFfaComponent(view, 8, 2);
            // The spectator position is optional. It is set with a shift click, validated to lie
            // inside the universal region, and written to the template only when present.
            addComponent(view, new EditableLocation(
                            SlotCompound.from(8, 3),
                            createData(
                                    ItemBuilder.of(XMaterial.SPYGLASS.or(XMaterial.FIRE_CHARGE))
                                            .addItemFlags(Constants.ITEM_FLAGS),
                                    Translatable.key("editor.maps.template.spectator-position.title"),
                                    Translatable.key("editor.maps.template.spectator-position.description")
                            ),
                            EditableLocation.ActionType.SHIFT_TO_DEFINE,
                            new MutableData<>("template.spectator-position")
                            )
                            .addValidator(location -> RegionUtil.isInside(getUniversalRegionMetadata(view), location), Translatable.literal("§cThis location must be inside the universal region.")).addError(() -> getUniversalRegionMetadata(view) == null,
                                    Translatable.key("editor.errors.universal-region-required"))
                            );
            addComponent(view, new DummyComponent(SlotCompound.from(4, 5),
                    createData(XMaterial.ARROW, "&6Go Back"))
                    .setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("Create template")), context -> {
                        // With no parent, the back button closes the inventory; otherwise it
                        // returns to the parent layout.
                        if(getParent() == null) {
                            context.getContainerView().getViewer().closeInventory();
                        } else {
                            getParent().open(context.getContainerView());
                        }
                    }).setShowClickActions(false).setFixedPosition(true));
            // Empty item
            addComponent(view, new DummyComponent(SlotCompound.from(5, 5),
                    createData(XMaterial.BLACK_STAINED_GLASS_PANE, "&a")).setFixedPosition(true));

            // These flags are computed when the view is prepared, so the marker and the checklist
            // reflect the state at the last rebuild. The click handler checks the same conditions
            // again live.
            boolean universalRegionPresent = view.containsMetadata("components.value.template.universal-region");
            boolean battleRegionPresent = view.containsMetadata("components.value.template.battle-region");
            boolean firstTeamPresent = !firstTeamPositions.isEmpty();
            boolean secondTeamPresent = !secondTeamPositions.isEmpty();

            // Shows the green marker only when the universal region, battle region, first team and
            // second team are all present. Otherwise it shows red, and each checklist line shows a
            // check or a cross.
            addComponent(view, new DummyComponent(SlotCompound.from(6, 5), createData(
                    universalRegionPresent
                            && battleRegionPresent
                            && firstTeamPresent
                            && secondTeamPresent
                            ? GREEN_MARK_ITEM : RED_MARK_ITEM,
                    "Create template",
                    "By clicking here you will be able",
                    "to define the spectator location.",
                    "This location will be used for",
                    "",
                    "&fRequirements: ",
                    "§8- " + (universalRegionPresent ? "§a✔" : "§c❌") + " Universal Region defined",
                    "§8- " + (battleRegionPresent ? "§a✔" : "§c❌") + " Battle Region defined",
                    "§8- " + (firstTeamPresent ? "§a✔" : "§c❌") + " First Team defined",
                    "§8- " + (secondTeamPresent ? "§a✔" : "§c❌") + " Second Team defined"
            )).setClickAction(new ClickAction(ClickAction.ClickType.LEFT,
                    Translatable.literal("Create template")), context -> {
                // If a requirement is missing, the click does nothing, and the player gets no
                // message.
                if (!view.containsMetadata("components.value.template.universal-region")
                        || !view.containsMetadata("components.value.template.battle-region")
                        || firstTeamPositions.isEmpty() || secondTeamPositions.isEmpty()) {
                    return;
                }

                // getMetadata is used without a null fallback because the guard above has already
                // confirmed that both regions exist.
                Region universalRegion = view.getMetadata("components.value.template.universal-region",
                        Region.class);
                Region battleRegion = view.getMetadata("components.value.template.battle-region",
                        Region.class);
                Location spectatorPosition = view.getMetadataOrNull("components.value.template.spectator-position",
                        Location.class);

                // The origin is the integer part of the universal region's center. For a center of
                // (100.5, 64.0, -20.5) the origin is (100, 64, -20). Every region corner and
                // position below is stored as an offset from this point.
                Pair<Vector, Vector> extracted = extractDecimals(universalRegion.getCenterPosition());
                Vector origin = extracted.getFirst();

                // Region corners are cloned before subtraction so the metadata regions stay in
                // absolute coordinates.
                map.getTemplate().setUniversalRegion(new TemplateRegion(
                        universalRegion.getMinimumPosition().clone().subtract(origin),
                        universalRegion.getMaximumPosition().clone().subtract(origin)
                ));

                map.getTemplate().setBattleRegion(new TemplateRegion(
                        battleRegion.getMinimumPosition().clone().subtract(origin),
                        battleRegion.getMaximumPosition().clone().subtract(origin)
                ));

                // Teams 0 and 1 are always written, since the guard requires them.
                map.getTemplate().getTeams().get(0).setPositions(toRelativeDirectionalVectors(
                        firstTeamPositions, origin
                ));

                map.getTemplate().getTeams().get(1).setPositions(toRelativeDirectionalVectors(
                        secondTeamPositions, origin
                ));

                // Teams 2 and 3, the free-for-all positions and the spectator location are written
                // only when defined. When they are not, the template keeps whatever values it
                // already held for them.
                if (!thirdTeamPositions.isEmpty()) {
                    map.getTemplate().getTeams().get(2).setPositions(toRelativeDirectionalVectors(
                            thirdTeamPositions, origin
                    ));
                }

                if (!fourthTeamPositions.isEmpty()) {
                    map.getTemplate().getTeams().get(3).setPositions(toRelativeDirectionalVectors(
                            fourthTeamPositions, origin
                    ));
                }

                if (!ffaPositions.isEmpty()) {
                    map.getTemplate().setFreeForAllPositions(toRelativeDirectionalVectors(
                            ffaPositions, origin
                    ));
                }

                if (spectatorPosition != null) {
                    map.getTemplate().setSpectatorLocation(MapTemplate.DirectionalVector.from(
                            spectatorPosition.clone().subtract(origin)
                    ));
                }

                // The template's arena is placed at the origin in the universal region's world,
                // replacing arena 0 when one exists. Stage 3 and the stage 4 template button read
                // arena 0 as a VirtualArena reference.
                VirtualArena templateArena = new VirtualArena(ArenaLocation.from(
                        origin.toLocation(universalRegion.getWorld())
                ));
                // Both branches leave the template arena at index 0, and any arenas after index 0
                // are kept.
                if (map.getArenas().isEmpty()) {
                    map.getArenas().add(templateArena);
                } else {
                    map.getArenas().set(0, templateArena);
                }

                // Free mode has no grid stage, so it jumps to stage 4; grid mode goes on to stage
                // 3.
                if (map.getType() == MapType.FREE_MODE) {
                    map.setAssistanceStage(4);
                } else {
                    map.setAssistanceStage(3);
                }

                // The message is sent before generateBlobFile runs, so it appears even when
                // generation throws. A failure is reported to the viewer, and the save and reopen
                // below still run.
                try {
                    view.getViewer().sendMessage("§eSchematic blob file updated.");
                    Duels.getMapsManager().generateBlobFile(map);
                } catch (Exception e) {
                    Translations.error(view.getViewer(), e);
                }
                // Persists the template and new stage, then reopens so the next stage is built.
                save(context.getContainerView());
                open(context.getContainerView());
            }).setFixedPosition(true));
        } else if (map.getAssistanceStage() == 3) {
            // Stage 3 seeds the grid location with arena 0's reference location, or null when
            // there are no arenas. That arena is the template arena placed by stage 2.
            MutableData.syncData(view, "world-grid.location", map.getArenas().isEmpty() ? null : ((VirtualArena) map.getArenas().get(0)).getReference().toLocation());

            // Spacing, columns and rows are synced into view metadata with 250, 5 and 5 passed as
            // their initial values.
            addComponent(view, new EditableNumber(
                    SlotCompound.from(4, 2),
                    createData(
                            XMaterial.PAINTING, "Spacing Between Arenas",
                            "By clicking here, you can",
                             "define the spacing between ",
                            "two arenas."
                    ),
                    MutableData.syncData(view, "world-grid.space-between", 250)
            ));
            addComponent(view, new EditableNumber(
                    SlotCompound.from(5, 2),
                    createData(
                            X_AXIS_ITEM, "Columns (X axis)",
                            "By clicking here, you can",
                            "define how many arenas will be",
                            "generated along the X-axes."
                    ),
                    MutableData.syncData(view, "world-grid.columns", 5)
            ).addModifier(ObjectModifiers.GREATHER_THEN(2)));
            addComponent(view, new EditableNumber(
                    SlotCompound.from(6, 2),
                    createData(
                            Y_AXIS_ITEM, "Rows (Z axis)",
                            "By clicking here, you can",
                            "define how many arenas will be",
                            "generated along the Y-axes."
                    ),
                    MutableData.syncData(view, "world-grid.rows", 5)
            ).addModifier(ObjectModifiers.GREATHER_THEN(2)));

            // These presence flags only drive the marker and checklist. The click handler checks
            // the same keys again, plus the location.
            boolean spacingPresent = view.containsMetadata("components.value.world-grid.space-between");
            boolean columnsPresent = view.containsMetadata("components.value.world-grid.columns");
            boolean rowsPresent = view.containsMetadata("components.value.world-grid.rows");

            addComponent(view, new DummyComponent(SlotCompound.from(6, 4), createData(
                    spacingPresent
                            && columnsPresent
                            && rowsPresent
                            ? GREEN_MARK_ITEM : RED_MARK_ITEM,
                    "Generate grid",
                    "By clicking here, you will be able",
                    "to generate the arenas.",
                    "",
                    "&fRequirements: ",
                    "§8- " + (spacingPresent ? "§a✔" : "§c❌") + " Spacing defined",
                    "§8- " + (columnsPresent ? "§a✔" : "§c❌") + " Columns defined",
                    "§8- " + (rowsPresent ? "§a✔" : "§c❌") + " Rows defined"
            )).setClickAction(new ClickAction(ClickAction.ClickType.LEFT,
                    Translatable.literal("Generate grid")), context -> {
                // The location is also required here, although it does not appear in the
                // checklist. Any missing key makes the click a silent no-op.
                if (!view.containsMetadata("components.value.world-grid.location")
                        || !view.containsMetadata("components.value.world-grid.space-between")
                        || !view.containsMetadata("components.value.world-grid.columns")
                        || !view.containsMetadata("components.value.world-grid.rows")) {
                    return;
                }

                Location location = view.getMetadata("components.value.world-grid.location", Location.class);
                // Values are read as Number and truncated with intValue, so a stored 250.9 becomes
                // 250.
                int spaceBetween = view.getMetadata("components.value.world-grid.space-between", Number.class).intValue();
                int columns = view.getMetadata("components.value.world-grid.columns", Number.class).intValue();
                int rows = view.getMetadata("components.value.world-grid.rows", Number.class).intValue();

                // After generation, the map moves to stage 4 and is saved. The inventory is closed
                // instead of reopened.
                Duels.getGridArenaGenerator().generateGrid(map,
                        location, spaceBetween, columns, rows, context.getViewer());
                map.setAssistanceStage(4);
                save(context.getContainerView());
                context.getViewer().closeInventory();
            }).setFixedPosition(true));
        } else if(map.getAssistanceStage() == 4) {
            // Stage 4 shows the map's regular settings: identifier, display, allowed modes,
            // template, arenas, regeneration, lobby teleport, auto generation, enabled state and
            // delete.
            addComponent(view, prepareIdentifierComponent(view));
            addComponent(view, new NavigableComponent(SlotCompound.from(4, 2), createData(
                    ItemBuilder.of(map.getDisplayIcon()).addItemFlags(Constants.ITEM_FLAGS),
                    Translatable.key("editor.maps.display.title"),
                    Translatable.key("editor.maps.display.description")
            ), new EditorMapDisplayLayout(map, this)));
            addComponent(view, prepareAllowedModesComponent(view));
            addComponent(view, prepareTemplateComponent(view));
            addComponent(view, prepareArenasComponent(view));
            addComponent(view, prepareRegenerationComponent(view));
            addComponent(view, prepareTeleportToLobbyComponent(view));
            addComponent(view, prepareAutoGenerationComponent(view));
            addComponent(view, prepareStateComponent(view));
            addComponent(view, prepareDeleteComponent(view));
        }
    }

    @Override
    public void onOpen(OpenViewContext context) {
        // Stages 1 and 3 use literal titles, and stage 2 uses the first line of a translated key.
        // Stage 4, or any other stage, uses this layout's own title. The row count comes from
        // getNeededRows for the current view.
        int assistanceStage = map.getAssistanceStage();
        if(assistanceStage == 1) {
            context.setContainerTitle("[1/3] Choosing mode");
        } else if(assistanceStage == 2) {
            context.setContainerTitle(t("editor.titles.maps.create.second")[0]);
        } else if (assistanceStage == 3) {
            context.setContainerTitle("[3/3] Preparing grid");
        } else {
            context.setContainerTitle(t(getTitle())[0]);
        }
        context.setContainerType(ContainerType.fromRows(getNeededRows(context.getContainerView())));
    }

    /**
     * The identifier input is checked in order. Blank input is rejected ("   " gives
     * invalid-input), then any space ("my map" gives no-spaces). The rest is normalized with
     * ID_NORMALIZER and rejected if a map already exists under the normalized identifier. Each
     * exception message is the first line of the translated key.
     */
    private DisplayableComponent prepareIdentifierComponent(ContainerView view) {
        return new EditableString(SlotCompound.from(3, 2), createData(
                        XMaterial.NAME_TAG,
                        Translatable.key("editor.maps.identifier.title"),
                        Translatable.key("editor.maps.identifier.description")
                ),
                map.getIdentifier())
                .addModifier(input -> {
                    if(input.replace(" ", "").isEmpty()) {
                        throw new IllegalArgumentException(t("editor.errors.invalid-input")[0]);
                    }
                    if(input.contains(" ")) {
                        throw new IllegalArgumentException(t("editor.errors.no-spaces")[0]);
                    }
                    String normalized = ObjectModifiers.ID_NORMALIZER.process(input);
                    if(Duels.getMapsManager().getMapOrNull(normalized) != null) {
                        throw new IllegalArgumentException(t("editor.errors.identifier-already-in-use")[0]);
                    }
                    return normalized;
                })
                .setOnValueChange(value -> {
            // The normalized identifier is applied and saved right away. If the map is not yet
            // registered, save registers it.
            map.setIdentifier(value);
            save(view);
        });
    }

    private DisplayableComponent prepareTemplateComponent(ContainerView view) {
        // Arena 0 and its PhysicalArena are captured when the view is prepared, so the click
        // handler works on that snapshot.
        VirtualArena virtualArena = map.getArenas().isEmpty() ? null : (VirtualArena) map.getArenas().get(0);
        PhysicalArena physicalArena = virtualArena == null ? null : new PhysicalArena(map, virtualArena);
        return new DummyComponent(createData(6, 2,
                XMaterial.END_CRYSTAL.or(XMaterial.ENDER_PEARL),
                Translatable.key("editor.maps.template.title"),
                Translatable.key("editor.maps.template.description")
        )).setClickAction(ClickAction.NAVIGATE, context -> {
            // A shift left click teleports the viewer to the arena's position reference. The
            // handler then goes on and still opens the template layout or the confirmation.
            if(physicalArena != null && context.getClick().isShiftClick() && context.getClick().isLeftClick()) {
                context.getViewer().teleport(physicalArena.getPositionReference());
            }

            // Shared handler for a missing or worldless template arena. Confirming sends the map
            // back to stage 2 and reopens, so the player redoes the template; declining just
            // reopens this layout.
            Runnable invalidTemplate = () -> {
                Player player = context.getViewer();
                ConfirmationMenu confirmation = new ConfirmationMenu((ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance()
                        .getConfiguration("confirmation_menu"), "Invalid template. If proceeded, you will have to redo.", () -> {
                    try {
                        map.setAssistanceStage(2);
                        open(player);
                    } catch (Exception e) {
                        Translations.error(player, e);
                    }
                }, () -> open(player));
                confirmation.open(player);
            };

            // The arena list is checked live at click time, separately from the prepare-time
            // snapshot.
            if(map.getArenas().isEmpty()) {
                invalidTemplate.run();
                return;
            }

            // A reference whose world is null also counts as an invalid template.
            if(virtualArena == null || virtualArena.getReference().getWorld() == null) {
                invalidTemplate.run();
                return;
            }

            // Both checks passed, so the template editor opens with the snapshot arena.
            new EditorMapTemplateLayout(physicalArena, map, this)
                    .open(context.getViewer());
        });
    }

    /**
     * Opens the arena list editor for this map.
     */
    private DisplayableComponent prepareArenasComponent(ContainerView view) {
        NavigableComponent component = new NavigableComponent(createData(
                7, 2,
                XMaterial.SHULKER_SHELL.or(XMaterial.LEATHER),
                Translatable.key("editor.maps.arenas.title"),
                Translatable.key("editor.maps.arenas.description")
        ), new EditorMapArenasLayout(map, this));
        return component;
    }

    /**
     * Opens the editor for the modes allowed on this map.
     */
    private DisplayableComponent prepareAllowedModesComponent(ContainerView view) {
        NavigableComponent component = new NavigableComponent(createData(
                3, 3,
                ItemBuilder.of(XMaterial.DIAMOND_AXE)
                        .addItemFlags(Constants.ITEM_FLAGS)
                        .build(),
                Translatable.key("editor.maps.allowed-modes.title"),
                Translatable.key("editor.maps.allowed-modes.description")
        ), new EditorMapAllowedModesLayout(map, this));
        return component;
    }

    private DisplayableComponent prepareRegenerationComponent(ContainerView view) {
        // The toggle shows enabled only when the template has a universal region and regeneration
        // is on.
        EditableBoolean editable = new EditableBoolean(SlotCompound.from(4, 3), createData(
                XMaterial.GOLDEN_APPLE,
                Translatable.key("editor.maps.regeneration.title"),
                Translatable.key("editor.maps.regeneration.description")
        ), label("enabled"), map.getTemplate().getUniversalRegion() != null && map.isRegenerationEnabled());
        // The three warnings match the three lock conditions below: WorldEdit engine without
        // WorldEdit installed, no universal region, or regeneration off with no available
        // instances.
        editable.addWarning(() -> map.getRegenEngine() == RegenEngine.WORLDEDIT && !PhoenixDuels.getLegacyInstance().isWorldEditInstalled(),
                "Arena Regeneration requires WorldEdit/FAWE plugin.");
        editable.addWarning(() -> map.getTemplate().getUniversalRegion() == null,
                "Arena regeneration not allowed, region not defined.");
        editable.addWarning(() -> !map.isRegenerationEnabled() && Duels.getMapsManager().getMapPool(map).countAvailableInstances() == 0,
                "There are no available instances.");
        // Since && binds tighter than ||, this reads as (WorldEdit engine and not installed) or
        // (no region) or (regeneration off and zero available instances).
        editable.setLocked(value -> map.getRegenEngine() == RegenEngine.WORLDEDIT && !PhoenixDuels.getLegacyInstance()
                .isWorldEditInstalled() || map.getTemplate().getUniversalRegion() == null || (!map.isRegenerationEnabled()
                && Duels.getMapsManager().getMapPool(map).countAvailableInstances() == 0));
        // Clicking opens the regeneration layout instead of toggling the value. No value-change
        // handler is attached here.
        editable.setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Edit Regeneration"),
                click -> new EditorMapsRegenerationLayout(map, this).open(view.getViewer()));
        return editable;
    }

    private DisplayableComponent prepareTeleportToLobbyComponent(ContainerView view) {
        // A toggle for teleporting to the lobby. Each change is written to the map and saved
        // immediately.
        return new EditableBoolean(SlotCompound.from(6, 3), createData(
                XMaterial.ENDER_EYE,
                Translatable.key("editor.maps.teleport-lobby.title"),
                Translatable.key("editor.maps.teleport-lobby.description")
        ), label("enabled"), map.isTeleportToLobby())
                .setOnValueChange(value -> {
                    map.setTeleportToLobby(value);
                    save(view);
                });
    }

    private DisplayableComponent prepareAutoGenerationComponent(ContainerView view) {
        // Auto generation is premium-only. On other editions the button navigates to a
        // DummyLayout, always shows both warnings and is locked.
        boolean autoGenerationLocked = Duels.getEdition() != Edition.PREMIUM;
        NavigableComponent component = new NavigableComponent(createData(
                7, 3, XMaterial.OAK_SAPLING,
                Translatable.key("editor.maps.auto-generation.title"),
                Translatable.key("editor.maps.auto-generation.description")
        ), autoGenerationLocked ? new EditorMainLayout.DummyLayout(this) : new EditorMapAutoGenerationLayout(map, this));
        if(autoGenerationLocked) {
            component.addWarning(() -> true, Translatable.key("plans.unlock-premium"));
            component.addWarning(() -> true, Translatable.key("plans.upgrade-at"));
            component.setLocked(__ -> true);
        }
        return component;
    }

    private DisplayableComponent prepareStateComponent(ContainerView view) {
        // The dye icon is chosen when the view is prepared, so it changes only after a rebuild.
        // Each toggle is saved immediately.
        return new EditableBoolean(SlotCompound.from(3, 5), createData(
                map.isEnabled() ? XMaterial.LIME_DYE : XMaterial.GRAY_DYE,
                Translatable.key("editor.maps.enabled.title"),
                Translatable.key("editor.maps.enabled.description")
        ), label("enabled"), map.isEnabled()).setOnValueChange(value -> {
            map.setEnabled(value);
            save(view);
        }).setFixedPosition(true);
    }

    /**
     * Deleting a map that was never registered only goes back (to the parent, or closes the
     * inventory). A registered map asks for confirmation first.
     */
    private DisplayableComponent prepareDeleteComponent(ContainerView view) {
        DisplayableComponent component = createComponent(createData(7, 5, XMaterial.BARRIER,
                        Translatable.key("editor.maps.delete.title"),
                        Translatable.key("editor.maps.delete.description")
                ),
                Lists.newArrayList(ClickAction.legacy(ClickAction.ClickType.LEFT, "Delete map")),
                context -> {
                    Player player = context.getViewer();
                    if (!map.isRegistered()) {
                        if (getParent() == null) {
                            player.closeInventory();
                        } else {
                            getParent().open(player);
                        }
                        return;
                    }

                    ConfirmationMenu confirmation = new ConfirmationMenu(
                            (ConfirmationMenu.ConfirmationMenuConfiguration) MenuRegistry.getInstance()
                                    .getConfiguration("confirmation_menu"),
                            "Do you want to delete this map?",
                            () -> {
                                // On confirmation, the map is unregistered, a message is sent, the
                                // inventory is closed and the parent opens if there is one. Any
                                // failure is reported to the player, and declining reopens this
                                // layout.
                                MapsManager manager = Duels.getMapsManager();
                                try {
                                    manager.unregisterMap(map, true);
                                    Translations.send(player, t("editor.messages.map-deleted"));
                                    player.closeInventory();
                                    if (getParent() != null) {
                                        getParent().open(player);
                                    }
                                } catch (Exception e) {
                                    Translations.error(player, e);
                                }
                            },
                            () -> open(player)
                    );
                    confirmation.open(player);
                }
        ).setFixedPosition(true);
        return component;
    }

    /**
     * Registers the map the first time it is saved and saves it on later calls. Errors are
     * reported to the viewer and not rethrown, so callers go on to reopen or close as usual.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            MapsManager manager = Duels.getMapsManager();
            if(!map.isRegistered()) {
                manager.registerMap(map, true);
            } else {
                manager.saveMap(map);
            }
        } catch (Exception e) {
            Translations.error(player, e);
        }
    }
}
