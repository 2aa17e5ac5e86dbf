/*
 * Builds the map template editor menu: two region editors, four team buttons, a free-for-all
 * button and a spectator location editor, all tied to one PhysicalArena. The region and spectator
 * editors write their new value into the arena and then call save. save converts the arena's
 * absolute regions and spectator location into offsets from the arena instance's reference point
 * and stores them in the map's template. The team and free-for-all buttons only open child layouts
 * that receive this layout as their parent. Changing the universal region can also regenerate the
 * map's blob file.
 */
package com.norsavo.phoenixduels.editor.layouts.map;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.editor.layouts.map.team.EditorMapTeamLayout;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.LocationUtil;
import com.norsavo.phoenixduels.internal.RegionUtil;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.NavigableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableLocation;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableRegion;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;
import com.norsavo.phoenixduels.managers.maps.team.ArenaTeam;
import com.norsavo.phoenixduels.managers.maps.template.MapTemplate;
import com.norsavo.phoenixduels.managers.maps.template.TemplateRegion;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.compat.Materials;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class EditorMapTemplateLayout extends EditorFacade.EditorLayout {
    /**
     * Arena from which every component reads its starting value and to which its edits are written
     * back.
     */
    private final PhysicalArena arena;

    public EditorMapTemplateLayout(PhysicalArena arena, Map map, EditorFacade.EditorLayout parent) {
        super(
            Translatable.key("editor.titles.maps.template", "%map%", map.getIdentifier()),
            parent
        );
        this.arena = arena;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Each component is placed at its own fixed slot from SlotCompound.from, and the team
        // buttons are built at preparation time.
        addComponent(view, prepareUniversalRegionComponent(view));
        addComponent(view, prepareBattleRegionComponent(view));
        addComponent(view, prepareFirstTeamComponent(view));
        addComponent(view, prepareSecondTeamComponent(view));
        addComponent(view, prepareThirdTeamComponent(view));
        addComponent(view, prepareFourthTeamComponent(view));
        addComponent(view, prepareFFAPositionComponent(view));
        addComponent(view, prepareSpectatorComponent(view));
    }

    private DisplayableComponent prepareUniversalRegionComponent(ContainerView view) {
        // Universal region editor, which adds a right-click action that copies the viewer's
        // WorldEdit selection into the region.
        return new EditableRegion(
            SlotCompound.from(2, 2),
            createData(
                Material.FURNACE_MINECART,
                Translatable.key("editor.maps.template.universal-region.title"),
                Translatable.key("editor.maps.template.universal-region.description")
            ),
            arena.getUniversalRegion()
        ).setClickAction(
            ClickAction.legacy(
                ClickAction.ClickType.RIGHT,
                "Set with WorldEdit selection"
            ), (component, context) -> {
                // Without WorldEdit the right click does nothing and sends no message.
                if (!PhoenixDuels.getLegacyInstance().isWorldEditInstalled()) {
                    return;
                }

                BoundingBox selection = PhoenixDuels.getInstance().getWorldEdit().getPlayerSelectionOrNull(context.getViewer());
                // A missing selection leaves the region null, which is then reported as an
                // incomplete selection.
                Region region = selection == null ? null : new Region(context.getViewer().getWorld(), selection.getMin(), selection.getMax());

                if (region == null) {
                    context.getViewer().sendMessage(t("editor.errors.incomplete-selection"));
                    return;
                }

                try {
                    // If setValue throws, its message goes to the viewer through the
                    // error-processing key. String.valueOf turns a null message into the text null
                    // rather than failing.
                    component.setValue(region);
                    context.getViewer().sendMessage(t("editor.messages.region-defined"));
                } catch (Exception exception) {
                    context.getViewer().sendMessage(t(
                        "error-processing",
                        "%message%", String.valueOf(exception.getMessage())
                    ));
                }
            }
        ).setOnValueChange((value) -> {
            // The region is stored and saved before any blob work, so a failure in blob generation
            // below does not undo the saved region.
            arena.setUniversalRegion(value);
            save(view);

            Map map = arena.getMap();
            // Decides whether a blob file can be generated. With the INTERNAL regen engine, a
            // stored regen state for the map's blob key must exist; with any other engine,
            // WorldEdit must be installed. If neither holds, the change is only saved.
            boolean hasState = map.getRegenEngine() == RegenEngine.INTERNAL
                ? Duels.getRegenStateManager().getStateOrNull(map.getBlobKey()) != null
                : PhoenixDuels.getLegacyInstance().isWorldEditInstalled();
            if (!hasState) {
                return;
            }

            try {
                // Regenerates the map's blob file. A failure is reported to the viewer, while the
                // region saved above stays in place.
                Duels.getMapsManager().generateBlobFile(map);
                view.getViewer().sendMessage(t("editor.messages.schematic.generated"));
            } catch (Exception exception) {
                view.getViewer().sendMessage(t(
                    "error-processing",
                    "%message%", String.valueOf(exception.getMessage())
                ));
            }
        });
    }

    private DisplayableComponent prepareBattleRegionComponent(ContainerView view) {
        // Battle region editor with the same WorldEdit right click as the universal region. Its
        // validator requires the region to lie inside the current universal region.
        return new EditableRegion(
            SlotCompound.from(2, 3),
            createData(
                Material.TNT_MINECART,
                Translatable.key("editor.maps.template.battle-region.title"),
                Translatable.key("editor.maps.template.battle-region.description")
            ),
            arena.getBattleRegion()
        ).addValidator(
            region -> RegionUtil.isInside(arena.getUniversalRegion(), region),
            Translatable.key("editor.map-messages.battle-inside-universal-region")
        ).setClickAction(
            ClickAction.legacy(
                ClickAction.ClickType.RIGHT,
                "Set with WorldEdit selection"
            ), (component, context) -> {
                if (!PhoenixDuels.getLegacyInstance().isWorldEditInstalled()) {
                    return;
                }

                BoundingBox selection = PhoenixDuels.getInstance().getWorldEdit().getPlayerSelectionOrNull(context.getViewer());
                Region region = selection == null ? null : new Region(context.getViewer().getWorld(), selection.getMin(), selection.getMax());

                if (region == null) {
                    context.getViewer().sendMessage(t("editor.errors.incomplete-selection"));
                    return;
                }

                try {
                    component.setValue(region);
                    context.getViewer().sendMessage(t("editor.messages.region-defined"));
                } catch (Exception exception) {
                    // Unlike the universal region handler, this one sends a fixed red header and
                    // the raw exception message as two separate messages.
                    context.getViewer().sendMessage(
                        "§cAn error has occurred:",
                        exception.getMessage()
                    );
                }
            }
        ).setOnValueChange((value) -> {
            // Stores and saves the new battle region, and no blob regeneration is triggered for
            // it.
            arena.setBattleRegion(value);
            save(view);
        });
    }

    private DisplayableComponent prepareFirstTeamComponent(ContainerView view) {
        // Each team button reads a fixed index from arena.getTeams(), so the four team methods
        // together need at least four teams. List.get throws IndexOutOfBoundsException for a
        // missing index.
        ArenaTeam arenaTeam = arena.getTeams().get(0);

        // Opens EditorMapTeamLayout for team index 0, with this layout as its parent and a
        // chestplate dyed in the team's colour as the icon.
        return new NavigableComponent(
            SlotCompound.from(4, 2),
            createData(
                ItemBuilder.of(getIcon(arenaTeam.getColor())),
                Translatable.key("editor.maps.template.first-team.title"),
                Translatable.key("editor.maps.template.first-team.description")
            ),
            new EditorMapTeamLayout(
                arena,
                0,
                arenaTeam,
                arena.getMap(),
                this
            )
        );
    }

    private DisplayableComponent prepareSecondTeamComponent(ContainerView view) {
        // Same as the first team, but for index 1 placed at (4, 3).
        ArenaTeam arenaTeam = arena.getTeams().get(1);

        return new NavigableComponent(
            SlotCompound.from(4, 3),
            createData(
                ItemBuilder.of(getIcon(arenaTeam.getColor())),
                Translatable.key("editor.maps.template.second-team.title"),
                Translatable.key("editor.maps.template.second-team.description")
            ),
            new EditorMapTeamLayout(
                arena,
                1,
                arenaTeam,
                arena.getMap(),
                this
            )
        );
    }

    private DisplayableComponent prepareThirdTeamComponent(ContainerView view) {
        // Same as the first team, but for index 2 placed at (6, 2).
        ArenaTeam arenaTeam = arena.getTeams().get(2);

        return new NavigableComponent(
            SlotCompound.from(6, 2),
            createData(
                ItemBuilder.of(getIcon(arenaTeam.getColor())),
                Translatable.key("editor.maps.template.third-team.title"),
                Translatable.key("editor.maps.template.third-team.description")
            ),
            new EditorMapTeamLayout(
                arena,
                2,
                arenaTeam,
                arena.getMap(),
                this
            )
        );
    }

    private DisplayableComponent prepareFourthTeamComponent(ContainerView view) {
        // Same as the first team, but for index 3 placed at (6, 3).
        ArenaTeam arenaTeam = arena.getTeams().get(3);

        return new NavigableComponent(
            SlotCompound.from(6, 3),
            createData(
                ItemBuilder.of(getIcon(arenaTeam.getColor())),
                Translatable.key("editor.maps.template.fourth-team.title"),
                Translatable.key("editor.maps.template.fourth-team.description")
            ),
            new EditorMapTeamLayout(
                arena,
                3,
                arenaTeam,
                arena.getMap(),
                this
            )
        );
    }

    private ItemStack getIcon(TeamColor teamColor) {
        // Builds a leather chestplate dyed with the team's Bukkit colour, with
        // Constants.ITEM_FLAGS applied.
        ItemBuilder icon = ItemBuilder.of(Material.LEATHER_CHESTPLATE);

        icon.setLeatherColor(teamColor.getBukkitColor());
        icon.addItemFlags(Constants.ITEM_FLAGS);

        return icon.build();
    }

    private DisplayableComponent prepareFFAPositionComponent(ContainerView view) {
        // Only a navigation button: free-for-all positions are edited and saved inside
        // EditorMapFfaLayout, not by this layout's save.
        return new NavigableComponent(
            SlotCompound.from(8, 2),
            createData(
                ItemBuilder.of(Material.FIREWORK_ROCKET)
                    .addItemFlags(Constants.ITEM_FLAGS),
                Translatable.key("editor.maps.template.ffa-position.title"),
                Translatable.key("editor.maps.template.ffa-position.description")
            ),
            new EditorMapFfaLayout(
                arena,
                arena.getMap(),
                this
            )
        );
    }

    private DisplayableComponent prepareSpectatorComponent(ContainerView view) {
        // Spectator location editor whose icon uses the material Materials.orElse resolves for
        // SPYGLASS, with FIRE_CHARGE as the fallback. A value must lie inside the universal
        // region.
        return new EditableLocation(
            SlotCompound.from(8, 3),
            createData(
                ItemBuilder.of(Materials.orElse("SPYGLASS", Material.FIRE_CHARGE)),
                Translatable.key("editor.maps.template.spectator-position.title"),
                Translatable.key("editor.maps.template.spectator-position.description")
            ),
            EditableLocation.ActionType.SHIFT_TO_DEFINE,
            arena.getSpectatorLocation()
        ).addValidator(
            location -> RegionUtil.isInside(arena.getUniversalRegion(), location),
            Translatable.key("editor.map-messages.spectator-inside-universal-region")
        ).setOnValueChange((value) -> {
            // Rounds the Y coordinate with LocationUtil.roundUpY before storing, the same way the
            // free-for-all editor stores its spawns.
            arena.setSpectatorLocation(LocationUtil.roundUpY(value));
            save(view);
        });
    }

    /**
     * Writes the universal region, the battle region and the spectator location into the template
     * as offsets from the arena's reference point. Team data and free-for-all positions are not
     * touched here.
     */
    private void save(ContainerView containerView) {
        Player viewer = containerView.getViewer();

        try {
            MapsManager mapsRegistry = Duels.getMapsManager();
            Map map = arena.getMap();
            MapTemplate template = map.getTemplate();
            // Origin for every offset below. For example, an origin of (100, 64, 200) and a
            // universal region minimum of (90, 60, 190) store (-10, -4, -10).
            Vector origin = arena.getInstance().getReference().toVector();
            // Both corners are cloned before subtracting, because Bukkit's subtract modifies the
            // object it is called on. This way the positions returned by the region are not
            // shifted.
            template.setUniversalRegion(
                new TemplateRegion(
                    arena.getUniversalRegion().getMinimumPosition().clone().subtract(origin),
                    arena.getUniversalRegion().getMaximumPosition().clone().subtract(origin)
                )
            );
            template.setBattleRegion(
                new TemplateRegion(
                    arena.getBattleRegion().getMinimumPosition().clone().subtract(origin),
                    arena.getBattleRegion().getMaximumPosition().clone().subtract(origin)
                )
            );

            // A null spectator location is skipped, which leaves whatever spectator position the
            // template already holds.
            if (arena.getSpectatorLocation() != null) {
                template.setSpectatorLocation(
                    MapTemplate.DirectionalVector.from(
                        arena.getSpectatorLocation().clone().subtract(origin)
                    )
                );
            }

            // The map pool is invalidated only after the template fields are updated, and the map
            // is saved after that.
            mapsRegistry.getMapPool(map).invalidate();
            mapsRegistry.saveMap(map);
        } catch (Exception exception) {
            // Any exception, for example a call on a region that is still null, is reported to the
            // viewer. If it is thrown before saveMap, the map is not written.
            Translations.error(viewer, exception);
        }
    }
}
