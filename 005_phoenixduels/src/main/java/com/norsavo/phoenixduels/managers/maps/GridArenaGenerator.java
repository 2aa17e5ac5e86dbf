/*
 * Lays out a rows-by-columns grid of arena copies from a map's template and pastes them one cell
 * at a time. generateGrid checks the edition and captures the template, then computes cell
 * positions from the universal region's size plus the gap and queues them. Each generateNext call
 * takes one cell off the queue, registers and saves a new arena there, and records an undo
 * snapshot of the destination. It then pastes the template and schedules the next call on the main
 * thread after a delay. The queue, counters and admin are passed down this chain rather than
 * stored, and the undo batch opened in generateGrid collects the snapshot from every step.
 */
package com.norsavo.phoenixduels.managers.maps;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.ArenaLocation;
import com.norsavo.phoenixduels.internal.ProgressBarUtil;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.internal.blockdiff.BlockDiffCaptureService;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;
import com.norsavo.phoenixduels.managers.maps.template.TemplateRegion;
import com.norsavo.phoenixduels.sdk.hooks.worldedit.WorldEditClipboard;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.CompletableFuture;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class GridArenaGenerator {

    /**
     * Delay in ticks between one paste finishing and the next cell starting, as handed to the
     * scheduler's runSync.
     */
    private static final long TICKS_BETWEEN_PASTES = 10L;

    private final MapsManager manager;

    public GridArenaGenerator(MapsManager manager) {
        this.manager = manager;
    }

    public void generateGrid(Map map, Location baseLocation, int spaceBetween, int columns, int rows, Player admin) {
        if (Duels.getEdition() != Edition.PREMIUM) {
            admin.sendMessage(Translations.t("plans.limit.grid")[0]);
            return;
        }

        // The template must be captured before any cell is queued; if that fails, the admin gets
        // the exception message and no arena or undo batch is created.
        try {
            manager.generateBlobFile(map);
        } catch (Exception ex) {
            admin.sendMessage(new String[]{"§cFailed to capture the arena template:", ex.getMessage()});
            return;
        }

        TemplateRegion universalRegion = map.getTemplate() == null ? null : map.getTemplate().getUniversalRegion();
        if (universalRegion == null) {
            admin.sendMessage(Translations.t("editor.map-messages.no-universal-region"));
            return;
        }

        // Cell step is the template footprint plus the gap: a 40-wide region with spaceBetween 10
        // gives a 50-block step, so column 2 lands 100 blocks along X from the base.
        double stepX = universalRegion.getX() + spaceBetween;
        double stepZ = universalRegion.getZ() + spaceBetween;
        // If the base lies within 5 blocks of the map's first arena, the grid origin counts as
        // that existing arena and cell (0,0) is skipped, so a 3 by 2 grid queues 5 pastes instead
        // of 6.
        boolean inclusive = !map.getArenas().isEmpty()
                && isNear(baseLocation, map.getArenas().get(0).getReference().toLocation());

        // Opened before any paste so every snapshot recorded below joins this admin's single undo
        // batch.
        manager.beginGridUndoBatch(admin.getUniqueId());

        Deque<Location> pendingCells = new ArrayDeque<>();
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                if (inclusive && row == 0 && column == 0) {
                    continue;
                }
                pendingCells.add(baseLocation.clone().add(column * stepX, 0D, row * stepZ));
            }
        }

        admin.sendMessage(Translations.t("editor.map-messages.grid-generating",
                "%amount%", String.valueOf(pendingCells.size())));
        generateNext(map, pendingCells, admin, 0, pendingCells.size());
    }

    /**
     * completed counts finished pastes and total stays fixed at the queue size taken in
     * generateGrid; the chain ends when the queue is empty or at the first failed paste.
     */
    private void generateNext(Map map, Deque<Location> pendingCells, Player admin, int completed, int total) {
        if (pendingCells.isEmpty()) {
            ProgressBarUtil.sendActionBar(admin, completed, total);
            admin.sendMessage(Translations.t("editor.map-messages.grid-complete",
                    "%completed%", String.valueOf(completed),
                    "%total%", String.valueOf(total)));
            // The undo link is offered only when the manager reports a pending batch for this
            // admin.
            if (manager.hasPendingGridUndo(admin.getUniqueId())) {
                admin.spigot().sendMessage(createUndoClickableMessage());
            }
            return;
        }

        ProgressBarUtil.sendActionBar(admin, completed, total);

        Location cellLocation = pendingCells.poll();
        // Snaps the cell to whole block coordinates and clears rotation, because stepX and stepZ
        // are doubles and the base location may carry fractions and a facing.
        cellLocation.setX(cellLocation.getBlockX());
        cellLocation.setY(cellLocation.getBlockY());
        cellLocation.setZ(cellLocation.getBlockZ());
        cellLocation.setYaw(0F);
        cellLocation.setPitch(0F);

        VirtualArena instance = new VirtualArena(ArenaLocation.from(cellLocation));
        map.getArenas().add(instance);
        // The arena is saved before pasting; the failure branch below removes it and saves again.
        manager.saveMap(map);

        PhysicalArena physicalArena = new PhysicalArena(map, instance);

        // Capture the destination area as an undo snapshot before pasting.
        Region destinationRegion = physicalArena.getUniversalRegion();
        // Starts as an already completed future, so the WorldEdit path and a missing region go
        // straight to the paste.
        CompletableFuture<Void> snapshot = CompletableFuture.completedFuture(null);
        if (destinationRegion != null) {
            // WorldEdit reads the destination into a clipboard right here and records it only if
            // the read returned one; otherwise a block diff is captured asynchronously and the
            // paste waits for it.
            if (map.getRegenEngine() == RegenEngine.WORLDEDIT) {
                WorldEditClipboard beforeSnapshot = PhoenixDuels.getInstance().getWorldEdit().readClipboard(
                        destinationRegion.getWorld(),
                        destinationRegion.getMinimumPosition(),
                        destinationRegion.getMaximumPosition(),
                        cellLocation
                );
                if (beforeSnapshot != null) {
                    manager.recordGridArenaSchematicSnapshot(map, instance, beforeSnapshot, admin.getUniqueId());
                }
            } else {
                snapshot = BlockDiffCaptureService.captureAsync(destinationRegion)
                        .thenAccept(beforeState -> manager.recordGridArenaBlockDiffSnapshot(map, instance, beforeState, admin.getUniqueId()));
            }
        }

        // The paste is chained after the snapshot so the undo state holds the blocks from before
        // the paste; a failure in either step arrives as ex.
        snapshot.thenCompose(ignored -> manager.pasteTemplate(map, physicalArena))
                .whenComplete((output, ex) -> {
                    if (ex != null) {
                        map.getArenas().remove(instance);
                        manager.saveMap(map);
                        Duels.getLogger().error("Failed to paste grid arena instance for map \"" + map.getIdentifier() + "\"", ex);
                        admin.sendMessage(new String[]{
                                "§cGrid generation stopped after " + completed + "/" + total + " instances:",
                                ex.getMessage()
                        });
                        return;
                    }

                    // Returns to the main thread after the delay; the next call works on the same
                    // shared queue.
                    Duels.getScheduler().runSync(() -> generateNext(map, pendingCells, admin, completed + 1, total), TICKS_BETWEEN_PASTES);
                });
    }

    /**
     * Requires the same world object and a distance strictly below 5 blocks; a base with no world
     * is never near.
     */
    private static boolean isNear(Location base, Location reference) {
        return base.getWorld() != null && base.getWorld() == reference.getWorld()
                && base.distance(reference) < 5.0;
    }

    /**
     * Builds a chat line whose click runs the undogrid command and whose hover shows the
     * translated hint.
     */
    private TextComponent createUndoClickableMessage() {
        TextComponent component = new TextComponent(TextComponent.fromLegacyText(Translations.t("actions.undo-grid.message")[0]));
        component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder(Translations.t("actions.undo-grid.when-hover")[0]).create()));
        component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/phoenixduels undogrid"));
        return component;
    }
}
