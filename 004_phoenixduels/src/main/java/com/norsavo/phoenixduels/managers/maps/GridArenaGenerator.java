/*
 * Builds a grid of copies of a map's arena template and places them one at a time. generateGrid
 * checks the edition, captures the template, queues every target position and opens an undo batch
 * for the admin. generateNext then takes one position from the shared queue, registers and saves a
 * virtual arena there, and snapshots the blocks already there for undo. It then pastes the
 * template and, once the paste finishes, schedules itself for the next position. This repeats
 * until the queue is empty or a paste fails.
 */
package com.norsavo.phoenixduels.managers.maps;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.ArenaLocation;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.common.worldedit.interfaces.WEClipboard;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.hooks.worldedit.WorldEdit;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;
import com.norsavo.phoenixduels.managers.maps.schematic.blockdiff.BlockDiffCaptureService;
import com.norsavo.phoenixduels.managers.maps.schematic.blockdiff.BlockDiffState;
import com.norsavo.phoenixduels.managers.maps.template.TemplateRegion;

import java.util.ArrayDeque;
import java.util.Deque;

import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class GridArenaGenerator {
    /**
     * Delay in ticks, passed to runSync, between the end of one paste and the start of the next
     * cell.
     */
    private static final long TICKS_BETWEEN_PASTES = 10L;
    private final MapsManager manager;

    public GridArenaGenerator(MapsManager manager) {
        this.manager = manager;
    }

    /**
     * Generates a grid of arenas for the specified map starting at the given base location.
     * <p>
     * The grid is created by placing arena instances along the X and Z axes
     * with a user-defined spacing between them. If the base location is close to the
     * map's first existing arena, the first grid cell is skipped.
     */
    public void generateGrid(Map map, Location baseLocation, int spaceBetween, int cols, int rows, Player admin) {
        // On any non-premium edition this returns before any template capture, undo batch or arena
        // change.
        if (Duels.getEdition() != Edition.PREMIUM) {
            admin.sendMessage("§cGrid Mode is only available in the Premium version.");
            return;
        }

        // If the template capture fails, the method stops before any arena is added or any undo
        // batch is opened.
        try {
            manager.generateBlobFile(map);
        } catch (Exception e) {
            admin.sendMessage("§cFailed to capture the arena template:", e.getMessage());
            return;
        }

        TemplateRegion region = map.getTemplate() == null ? null : map.getTemplate().getUniversalRegion();
        if (region == null) {
            admin.sendMessage("§cThis map has no universal region defined yet.");
            return;
        }

        // The stride on each axis is the region's value plus the gap. For example, an X of 30 with
        // spaceBetween 5 gives 35, so column 2 sits 70 blocks from the base on X.
        double offsetX = region.getX() + spaceBetween;
        double offsetZ = region.getZ() + spaceBetween;
        // A base within 5 blocks of the first arena means cell (0,0) is already occupied, so it is
        // skipped. An arena in a different world is never treated as nearby.
        Location firstArena = map.getArenas().isEmpty() ? null : map.getArenas().get(0).getReference().toLocation();
        boolean includeCenter = firstArena != null && baseLocation.getWorld() != null && baseLocation.getWorld().equals(firstArena.getWorld()) && baseLocation.distance(firstArena) < 5;

        // The batch is keyed by the admin's UUID, so the snapshots recorded in generateNext land
        // in it, and the completion step checks the same UUID.
        manager.beginGridUndoBatch(admin.getUniqueId());

        // Cells are queued row by row with Y unchanged. For example, 3 columns by 2 rows gives 6
        // positions, or 5 when cell (0,0) is skipped.
        Deque<Location> poses = new ArrayDeque<>();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (includeCenter && r == 0 && c == 0) continue;
                poses.add(baseLocation.clone().add(c * offsetX, 0, r * offsetZ));
            }
        }

        admin.sendMessage("§eGenerating " + poses.size() + " arena instance(s)...");
        // The total is fixed at the starting queue size and the count starts at 0, so progress
        // reads generated/total. With no cells, the completion branch runs at once and reports
        // 0/0.
        generateNext(map, poses, admin, 0, poses.size());
    }

    /**
     * Generates arena instances one at a time so users can see visual progress during grid mode.
     */
    private void generateNext(Map map, Deque<Location> poses, Player admin, int generated, int total) {
        // The undo link is sent only when the batch actually holds snapshots.
        if (poses.isEmpty()) {
            GridProgressUtil.sendProgress(admin, generated, total);
            admin.sendMessage("§aGrid generation complete (" + generated + "/" + total + " new instances).");
            if (manager.hasPendingGridUndo(admin.getUniqueId())) {
                admin.spigot().sendMessage(createUndoClickableMessage());
            }
            return;
        }
        GridProgressUtil.sendProgress(admin, generated, total);

        // The position is snapped to whole block coordinates with yaw and pitch zeroed, so each
        // arena reference sits on the block grid.
        Location loc = poses.poll();
        loc.setX(loc.getBlockX());
        loc.setY(loc.getBlockY());
        loc.setZ(loc.getBlockZ());
        loc.setYaw(0);
        loc.setPitch(0);

        VirtualArena virtualArena = new VirtualArena(ArenaLocation.from(loc));
        // The arena is saved before the paste. If the paste fails, it is removed and the map is
        // saved again.
        map.getArenas().add(virtualArena);
        manager.saveMap(map);

        PhysicalArena arena = new PhysicalArena(map, virtualArena);
        // The blocks already in the target region are recorded before pasting so undo can restore
        // them. The regen engine picks a WorldEdit clipboard or a block-diff state, and no
        // snapshot is taken when there is no region.
        Region oldRegion = arena.getUniversalRegion();
        if (oldRegion != null) {
            if (map.getRegenEngine() == RegenEngine.WORLDEDIT) {
                WEClipboard clipboard = WorldEdit.getApi().readClipboard(oldRegion, loc);
                if (clipboard != null) {
                    manager.recordGridArenaSchematicSnapshot(map, virtualArena, clipboard, admin.getUniqueId());
                }
            } else {
                BlockDiffState state = BlockDiffCaptureService.capture(oldRegion);
                manager.recordGridArenaBlockDiffSnapshot(map, virtualArena, state, admin.getUniqueId());
            }
        }

        // The next cell starts only after this paste completes, so only one paste runs at a time.
        // A failure drops the rest of the queue, but instances placed earlier stay.
        manager.pasteTemplate(map, arena).whenComplete((v, ex) -> {
            if (ex != null) {
                map.getArenas().remove(virtualArena);
                manager.saveMap(map);
                Duels.getLogger().error("Failed to paste grid arena instance for map \"" + map.getIdentifier() + "\"", ex);
                admin.sendMessage("§cGrid generation stopped after " + generated + "/" + total + " instances:", ex.getMessage());
                return;
            }

            // The count goes up only after a successful paste, and the next step is handed to the
            // scheduler instead of running inside the completion callback.
            Duels.getScheduler().runSync(() -> generateNext(map, poses, admin, generated + 1, total), TICKS_BETWEEN_PASTES);
        });
    }

    private TextComponent createUndoClickableMessage() {
        // Only the first line of each translation entry is used. Clicking runs the undogrid
        // command, and hovering shows the hint text.
        TextComponent message = new TextComponent(TextComponent.fromLegacyText(Translations.t("actions.undo-grid.message")[0]));
        message.setHoverEvent(new net.md_5.bungee.api.chat.HoverEvent(
                net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT,
                new net.md_5.bungee.api.chat.ComponentBuilder(Translations.t("actions.undo-grid.when-hover")[0]).create()
        ));
        message.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(
                net.md_5.bungee.api.chat.ClickEvent.Action.RUN_COMMAND,
                "/phoenixduels undogrid"
        ));
        return message;
    }
}
