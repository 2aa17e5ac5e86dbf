/*
 * Queues grid-generation jobs for a map template and runs them strictly one at a time.
 * generateGrid enqueues a job and starts it when idle; startNextJob polls the shared deque and
 * sets the running flag, and every job ends by calling it again, directly on early exits or
 * through the scheduler after the configured ticks between maps. A job checks the edition,
 * captures the template blob, lays out tile locations and opens an undo batch for the sender.
 * generateNext then pastes one tile per step: it registers and saves an arena instance, records an
 * undo snapshot for players, pastes, and schedules the next step only after the paste completes.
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
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Generates arena instances of a map template laid out in a grid.
 * <p>
 * Instances are materialized immediately with {@link MapsManager#pasteTemplate}.
 * <p>
 * Jobs are strictly serial: one tile is pasted and persisted, then the next is
 * scheduled after an operator-configurable interval.
 */
public class GridArenaGenerator {

  private final MapsManager manager;
  /**
   * Pending jobs only; the running job has already been polled out.
   */
  private final Deque<Runnable> jobs = new ArrayDeque<>();
  /**
   * True while a job is in progress; only startNextJob changes it.
   */
  private boolean running;

  public GridArenaGenerator(MapsManager manager) {
    this.manager = manager;
  }

  /**
   * Queues a grid generation job for the given map.
   *
   * @param map       the template that owns the generated instances
   * @param location  the first instance's paste location
   * @param spaceGap  extra blocks added between the universal template rectangles
   * @param xAmount   number of columns to generate
   * @param zAmount   number of rows to generate
   * @param admin     the command issuer receiving progress messages
   * @return the queue size after insertion; 0 means the job started immediately
   */
  public int generateGrid(Map map, Location location, int spaceGap, int xAmount, int zAmount, CommandSender admin) {
    // The job is queued first, so when idle startNextJob picks up this same job. When busy the
    // return counts this job plus any waiting, e.g. 1 with one job running and none queued.
    jobs.add(() -> runGrid(map, location, spaceGap, xAmount, zAmount, admin));
    if (running) {
      return jobs.size();
    } else {
      startNextJob();
      return 0;
    }
  }

  private void startNextJob() {
    Runnable next = jobs.poll();
    // Clearing the flag on an empty queue lets the next generateGrid start at once.
    running = next != null;
    if (next != null) {
      next.run();
    }
  }

  private void runGrid(Map map, Location location, int spaceGap, int xAmount, int zAmount, CommandSender admin) {
    // Non-premium editions get a message and the queue moves on without generating.
    if (Duels.getEdition() != Edition.PREMIUM) {
      admin.sendMessage(Translations.t("plans.limit.grid-mode")[0]);
      startNextJob();
      return;
    }

    try {
      // The template is captured before any paste; a failure aborts only this job.
      manager.generateBlobFile(map);
    } catch (Exception e) {
      admin.sendMessage(new String[]{"§cFailed to capture the arena template:", e.getMessage()});
      startNextJob();
      return;
    }

    TemplateRegion universalRegion = map.getTemplate() == null ? null : map.getTemplate().getUniversalRegion();
    if (universalRegion == null) {
      admin.sendMessage(Translations.t("editor.map-messages.no-universal-region"));
      startNextJob();
      return;
    }

    // Distance between tiles: template size plus the requested gap.
    double offsetX = universalRegion.getX() + spaceGap;
    double offsetZ = universalRegion.getZ() + spaceGap;
    // Skip the first tile when an arena already exists at the base location.
    boolean skipFirst = !map.getArenas().isEmpty()
        && Objects.equals(location.getWorld(), map.getArenas().get(0).getReference().toLocation().getWorld())
        && location.distance(map.getArenas().get(0).getReference().toLocation()) < 5;

    // The undo batch is opened per sender before any tile is pasted.
    manager.beginGridUndoBatch(undoKey(admin));
    Deque<Location> tiles = new ArrayDeque<>();
    // Rows outer, columns inner; e.g. xAmount 3 and zAmount 2 with skipFirst give 5 tiles.
    for (int z = 0; z < zAmount; z++) {
      for (int x = 0; x < xAmount; x++) {
        if (skipFirst && z == 0 && x == 0) continue;
        tiles.add(location.clone().add(x * offsetX, 0, z * offsetZ));
      }
    }

    admin.sendMessage(Translations.t("editor.map-messages.grid-generating", "%amount%", String.valueOf(tiles.size())));
    generateNext(map, tiles, admin, 0, tiles.size());
  }

  private void generateNext(Map map, Deque<Location> tiles, CommandSender admin, int completed, int total) {
    // With no tiles left: final progress, summary, an undo button only for players with pending
    // undo, blob memory release, then the next job after at least one tick.
    if (tiles.isEmpty()) {
      progress(admin, completed, total);
      admin.sendMessage(Translations.t("editor.map-messages.grid-complete", "%completed%", String.valueOf(completed), "%total%", String.valueOf(total)));
      if (admin instanceof Player && manager.hasPendingGridUndo(undoKey(admin))) {
        admin.spigot().sendMessage(createUndoClickableMessage());
      }
      Duels.getBlobManager().releaseFromMemory(map.getBlobKey());
      Duels.getScheduler().runSync(this::startNextJob, Math.max(1, Duels.getConfiguration().getGridTicksBetweenMaps()));
      return;
    }

    progress(admin, completed, total);
    // Integer-align the paste point and drop its rotation.
    Location pasteLocation = tiles.poll();
    // getBlockX floors, so x 10.7 becomes 10 and -3.2 becomes -4.
    pasteLocation.setX(pasteLocation.getBlockX());
    pasteLocation.setY(pasteLocation.getBlockY());
    pasteLocation.setZ(pasteLocation.getBlockZ());
    pasteLocation.setYaw(0);
    pasteLocation.setPitch(0);
    VirtualArena instance = new VirtualArena(ArenaLocation.from(pasteLocation));
    // The instance is added and saved before pasting and removed again if the paste fails.
    map.getArenas().add(instance);
    manager.saveMap(map);

    PhysicalArena physicalArena = new PhysicalArena(map, instance);
    Region region = physicalArena.getUniversalRegion();
    CompletableFuture<Void> undoSnapshot = CompletableFuture.completedFuture(null);
    // Undo snapshots are taken only for players and a known region; the WorldEdit engine reads a
    // clipboard right here, while other engines capture a block diff asynchronously that the paste
    // waits for.
    if (region != null && admin instanceof Player) {
      if (map.getRegenEngine() == RegenEngine.WORLDEDIT) {
        WorldEditClipboard snapshot = PhoenixDuels.getInstance().getWorldEdit().readClipboard(
            region.getWorld(),
            region.getMinimumPosition(),
            region.getMaximumPosition(),
            pasteLocation
        );
        if (snapshot != null) {
          manager.recordGridArenaSchematicSnapshot(map, instance, snapshot, undoKey(admin));
        }
      } else {
        undoSnapshot = BlockDiffCaptureService.captureAsync(region)
            .thenAccept(before -> manager.recordGridArenaBlockDiffSnapshot(
                map,
                instance,
                before,
                undoKey(admin)));
      }
    }

    // The paste is chained after the snapshot, so a failure in either reaches the error branch.
    undoSnapshot.thenCompose(ignored -> manager.pasteTemplate(map, physicalArena)).whenComplete((result, error) -> {
      // A failure ends this job: no further tiles are pasted and the queue moves on.
      if (error != null) {
        map.getArenas().remove(instance);
        manager.saveMap(map);
        Duels.getLogger().error("Failed to paste grid arena instance for map \"" + map.getIdentifier() + "\"", error);
        admin.sendMessage(new String[]{"§cGrid generation stopped after " + completed + "/" + total + " instances:", error.getMessage()});
        Duels.getBlobManager().releaseFromMemory(map.getBlobKey());
        Duels.getScheduler().runSync(this::startNextJob, Math.max(1, Duels.getConfiguration().getGridTicksBetweenMaps()));
        return;
      }
      // Each success schedules the next tile on the main thread with completed raised by one,
      // until the deque is empty.
      Duels.getScheduler().runSync(() -> generateNext(map, tiles, admin, completed + 1, total), Math.max(1, Duels.getConfiguration().getGridTicksBetweenPastes()));
    });
  }

  /**
   * All non-player senders share this one constant undo key.
   */
  private static final UUID CONSOLE_UNDO_KEY = new UUID(0L, 0L);

  public static UUID undoKey(CommandSender admin) {
    return admin instanceof Player ? ((Player) admin).getUniqueId() : CONSOLE_UNDO_KEY;
  }

  /**
   * Only players get the action-bar progress.
   */
  private static void progress(CommandSender admin, int completed, int total) {
    if (admin instanceof Player) {
      ProgressBarUtil.sendActionBar((Player) admin, completed, total);
    }
  }

  private TextComponent createUndoClickableMessage() {
    TextComponent text = new TextComponent(TextComponent.fromLegacyText(Translations.t("actions.undo-grid.message")[0]));
    text.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Translations.t("actions.undo-grid.when-hover")[0]).create()));
    // Clicking runs the undogrid command for the sender.
    text.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/phoenixduels undogrid"));
    return text;
  }
}
