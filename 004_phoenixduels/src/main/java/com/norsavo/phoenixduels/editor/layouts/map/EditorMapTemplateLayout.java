/*
 * Main editor screen for one arena's template: it places on fixed slots the editors for the
 * universal and battle regions, four team buttons, an FFA button and a spectator-location editor.
 * Region and spectator changes are first written to the live arena. save then converts them to
 * offsets from the arena instance's reference point, stores them in the parent map's template,
 * invalidates the map's pool and saves the map. The team and FFA buttons open child layouts that
 * get this layout as their parent.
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
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.limbo.hooks.worldedit.WorldEdit;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.team.ArenaTeam;
import com.norsavo.phoenixduels.managers.maps.template.MapTemplate;
import com.norsavo.phoenixduels.managers.maps.template.TemplateRegion;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class EditorMapTemplateLayout extends EditorFacade.EditorLayout {

    /**
     * Live arena that every component reads from and writes to before saving.
     */
    private final PhysicalArena arena;

    public EditorMapTemplateLayout(PhysicalArena arena, Map map, EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.maps.template", "%map%", map.getIdentifier()), parent);
        this.arena = arena;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Each prepare method builds one component on its own slot.
        this.addComponent(view, this.prepareUniversalRegionComponent(view));
        this.addComponent(view, this.prepareBattleRegionComponent(view));
        this.addComponent(view, this.prepareFirstTeamComponent(view));
        this.addComponent(view, this.prepareSecondTeamComponent(view));
        this.addComponent(view, this.prepareThirdTeamComponent(view));
        this.addComponent(view, this.prepareFourthTeamComponent(view));
        this.addComponent(view, this.prepareFFAPositionComponent(view));
        this.addComponent(view, this.prepareSpectatorComponent(view));
    }

    private DisplayableComponent prepareUniversalRegionComponent(ContainerView view) {
        return new EditableRegion(SlotCompound.from(2, 2),
                createData(XMaterial.FURNACE_MINECART, Translatable.key("editor.maps.template.universal-region.title"), Translatable.key("editor.maps.template.universal-region.description")),
                arena.getUniversalRegion()
        ).setClickAction(ClickAction.legacy(ClickAction.ClickType.RIGHT, "Set with WorldEdit selection"), (editable, context) -> {
            // Without WorldEdit the right-click returns with no message.
            if (!PhoenixDuels.getLegacyInstance().isWorldEditInstalled()) {
                return;
            }
            // A null result means the viewer has no full selection; they are told so and nothing
            // changes.
            Region region = WorldEdit.getApi().getPlayerSelectionOrNull(context.getViewer());
            if (region == null) {
                context.getViewer().sendMessage(this.t("editor.errors.incomplete-selection"));
                return;
            }
            try {
                // setValue can throw, and any exception's message is sent to the viewer instead of
                // being raised.
                editable.setValue(region);
                context.getViewer().sendMessage(this.t("editor.messages.region-defined"));
            } catch (Exception e) {
                context.getViewer().sendMessage(this.t("error-processing", "%message%", e.getMessage()));
            }
        }).setOnValueChange(value -> {
            // After the new region is set on the arena, the map's blob file is regenerated, but
            // only when WorldEdit is installed and a clipboard already exists for the map's blob
            // key. The message is sent before generation, so it shows even if generation throws.
            // save runs after the try block, so it runs even if generation fails.
            this.arena.setUniversalRegion(value);
            try {
                if (PhoenixDuels.getLegacyInstance().isWorldEditInstalled()
                        && Duels.getBlobManager().getClipboardOrNull(arena.getParent().getBlobKey()) != null) {
                    view.getViewer().sendMessage(this.t("editor.messages.schematic.generated"));
                    Duels.getMapsManager().generateBlobFile(this.arena.getParent());
                }
            } catch (Exception e) {
                view.getViewer().sendMessage(this.t("error-processing", "%message%", e.getMessage()));
            }
            this.save(view);
        });
    }

    private DisplayableComponent prepareBattleRegionComponent(ContainerView view) {
        return new EditableRegion(SlotCompound.from(2, 3),
                createData(XMaterial.TNT_MINECART, Translatable.key("editor.maps.template.battle-region.title"), Translatable.key("editor.maps.template.battle-region.description")),
                arena.getBattleRegion()
        ).addValidator(region -> RegionUtil.isInside(arena.getUniversalRegion(), region), Translatable.literal("§cThe battle region must be entirely inside the universal region."))
                .setClickAction(ClickAction.legacy(ClickAction.ClickType.RIGHT, "Set with WorldEdit selection"), (editable, context) -> {
                    if (!PhoenixDuels.getLegacyInstance().isWorldEditInstalled()) {
                        return;
                    }
                    Region region = WorldEdit.getApi().getPlayerSelectionOrNull(context.getViewer());
                    if (region == null) {
                        context.getViewer().sendMessage(this.t("editor.errors.incomplete-selection"));
                        return;
                    }
                    try {
                        editable.setValue(region);
                        context.getViewer().sendMessage(this.t("editor.messages.region-defined"));
                    } catch (Exception e) {
                        // Unlike the universal-region handler, this reports errors with a literal
                        // message rather than a translation key.
                        context.getViewer().sendMessage("§cAn error has occurred:", e.getMessage());
                    }
                }).setOnValueChange(value -> {
                    this.arena.setBattleRegion(value);
                    this.save(view);
                });
    }

    private DisplayableComponent prepareFirstTeamComponent(ContainerView view) {
        // Fetching team slots 0 to 3 needs the arena to have at least four teams, each an
        // ArenaTeam, or building this screen throws.
        ArenaTeam team = (ArenaTeam) arena.getTeams().get(0);
        // The index passed to EditorMapTeamLayout matches the team's position in the arena's list.
        return new NavigableComponent(SlotCompound.from(4, 2),
                createData(ItemBuilder.of(this.getIcon(team.getColor())), Translatable.key("editor.maps.template.first-team.title"), Translatable.key("editor.maps.template.first-team.description")),
                new EditorMapTeamLayout(this.arena, 0, team, this.arena.getParent(), this));
    }

    private DisplayableComponent prepareSecondTeamComponent(ContainerView view) {
        ArenaTeam team = (ArenaTeam) arena.getTeams().get(1);
        return new NavigableComponent(SlotCompound.from(4, 3),
                createData(ItemBuilder.of(this.getIcon(team.getColor())), Translatable.key("editor.maps.template.second-team.title"), Translatable.key("editor.maps.template.second-team.description")),
                new EditorMapTeamLayout(this.arena, 1, team, this.arena.getParent(), this));
    }

    private DisplayableComponent prepareThirdTeamComponent(ContainerView view) {
        ArenaTeam team = (ArenaTeam) arena.getTeams().get(2);
        return new NavigableComponent(SlotCompound.from(6, 2),
                createData(ItemBuilder.of(this.getIcon(team.getColor())), Translatable.key("editor.maps.template.third-team.title"), Translatable.key("editor.maps.template.third-team.description")),
                new EditorMapTeamLayout(this.arena, 2, team, this.arena.getParent(), this));
    }

    private DisplayableComponent prepareFourthTeamComponent(ContainerView view) {
        ArenaTeam team = (ArenaTeam) arena.getTeams().get(3);
        return new NavigableComponent(SlotCompound.from(6, 3),
                createData(ItemBuilder.of(this.getIcon(team.getColor())), Translatable.key("editor.maps.template.fourth-team.title"), Translatable.key("editor.maps.template.fourth-team.description")),
                new EditorMapTeamLayout(this.arena, 3, team, this.arena.getParent(), this));
    }

    /**
     * Leather chestplate dyed with the team colour, with Constants.ITEM_FLAGS added.
     */
    private ItemStack getIcon(TeamColor color) {
        ItemBuilder builder = ItemBuilder.of(XMaterial.LEATHER_CHESTPLATE);
        builder.setLeatherColor(color.getBukkitColor());
        builder.addItemFlags(Constants.ITEM_FLAGS);
        return builder.build();
    }

    private DisplayableComponent prepareFFAPositionComponent(ContainerView view) {
        return new NavigableComponent(SlotCompound.from(8, 2),
                createData(ItemBuilder.of(XMaterial.FIREWORK_ROCKET).addItemFlags(Constants.ITEM_FLAGS), Translatable.key("editor.maps.template.ffa-position.title"), Translatable.key("editor.maps.template.ffa-position.description")),
                new EditorMapFfaLayout(this.arena, this.arena.getParent(), this)
        );
    }

    private DisplayableComponent prepareSpectatorComponent(ContainerView view) {
        // XMaterial's or() falls back to a fire charge where a spyglass is not available.
        return new EditableLocation(SlotCompound.from(8, 3),
                createData(ItemBuilder.of(XMaterial.SPYGLASS.or(XMaterial.FIRE_CHARGE)), Translatable.key("editor.maps.template.spectator-position.title"), Translatable.key("editor.maps.template.spectator-position.description")),
                EditableLocation.ActionType.SHIFT_TO_DEFINE, arena.getSpectatorLocation())
                .addValidator(location -> RegionUtil.isInside(arena.getUniversalRegion(), location), Translatable.literal("§cThe spectator position must be inside the universal region."))
                .setOnValueChange(value -> {
                    // Y is rounded with LocationUtil.roundUpY before storing, as in the FFA
                    // editor.
                    arena.setSpectatorLocation(LocationUtil.roundUpY(value));
                    this.save(view);
                });
    }

    /**
     * Writes the regions and the spectator location to the template; FFA positions are written by
     * EditorMapFfaLayout's own save. Any exception is reported through Translations.error.
     */
    private void save(ContainerView view) {
        Player player = view.getViewer();
        try {
            MapsManager manager = Duels.getMapsManager();
            Map parent = this.arena.getParent();
            MapTemplate template = parent.getTemplate();

            // Regions and positions are stored relative to the arena's reference point
            Vector origin = this.arena.getInstance().getReference().toVector();

            // clone() keeps Vector.subtract from changing the arena's live region corners; e.g. a
            // minimum corner of (90, 50, 190) with origin (100, 60, 200) is stored as (-10, -10,
            // -10).
            template.setUniversalRegion(new TemplateRegion(
                    arena.getUniversalRegion().getMinimumPosition().clone().subtract(origin),
                    arena.getUniversalRegion().getMaximumPosition().clone().subtract(origin)
            ));
            template.setBattleRegion(new TemplateRegion(
                    arena.getBattleRegion().getMinimumPosition().clone().subtract(origin),
                    arena.getBattleRegion().getMaximumPosition().clone().subtract(origin)
            ));

            // The spectator location is written only when it is set; otherwise the template keeps
            // whatever spectator value it had.
            if (this.arena.getSpectatorLocation() != null) {
                template.setSpectatorLocation(MapTemplate.DirectionalVector.from(this.arena.getSpectatorLocation().clone().subtract(origin)));
            }

            // Invalidate the pool, then persist the map, in the same order as the FFA layout.
            manager.getMapPool(parent).invalidate();
            manager.saveMap(parent);
        } catch (Exception e) {
            Translations.error(player, e);
        }
    }
}
