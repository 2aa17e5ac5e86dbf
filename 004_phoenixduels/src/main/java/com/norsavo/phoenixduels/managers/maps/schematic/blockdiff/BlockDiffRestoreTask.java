/*
 * Writes a captured BlockDiffState back into the world over many ticks and reports completion
 * through a future. The constructor rebuilds each entry's offset from the region minimum and
 * groups entries by the world chunk they land in. start schedules runCycle every tick, and
 * runCycle walks the chunks in a fixed order, handing slices to the scheduler. Each slice runs
 * applyBatch, which sets only the blocks that differ and subtracts its count from remaining. Once
 * remaining reaches zero, finish cancels the driver and completes the future.
 */
package com.norsavo.phoenixduels.managers.maps.schematic.blockdiff;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

/**
 * Throttled multi-tick restore of a {@link BlockDiffState} onto a live
 * arena region: a repeating 1-tick driver hands out small per-chunk
 * batches under a global block budget and a per-cycle chunk budget.
 *
 * <p>Entries are regrouped from the state's own frame into the chunk grid
 * the target region actually covers (see {@link #regroupByRealTargetChunk}),
 * so the restore follows wherever the region now sits.</p>
 */
public class BlockDiffRestoreTask {

    private final World targetWorld;
    private final int targetMinX;
    private final int targetMinY;
    private final int targetMinZ;
    private final List<String> palette;

    /** Entries grouped by the real target-world chunk each cell actually lands in. */
    private final Map<Long, List<int[]>> chunkBatches;
    /**
     * For each chunk, the index of the next entry not yet handed out; a missing key means 0.
     */
    private final Map<Long, Integer> chunkCursors;
    /**
     * A fixed visiting order, taken once from the map's key set; cursorChunk indexes into it.
     */
    private final List<Long> chunkOrder;

    private final int blocksPerCycle;
    private final int maxChunksPerCycle;

    /**
     * Counts the entries not yet applied. It is decremented in applyBatch, not when a slice is
     * handed out, so completion waits for the work itself.
     */
    private final AtomicLong remaining;
    private final AtomicBoolean finished = new AtomicBoolean(false);
    private final CompletableFuture<Void> future = new CompletableFuture<>();
    private Task driverTask;
    private int cursorChunk;

    public BlockDiffRestoreTask(
            Region targetRegion,
            BlockDiffState diffState,
            int blocksPerCycle,
            int maxChunksPerCycle
    ) {
        this.targetWorld = targetRegion.getWorld();
        Vector targetMin = targetRegion.getMinimumPosition();
        this.targetMinX = targetMin.getBlockX();
        this.targetMinY = targetMin.getBlockY();
        this.targetMinZ = targetMin.getBlockZ();
        this.palette = diffState.getPalette();
        // Raised to at least 1 so that a zero or negative setting still lets each cycle make
        // progress.
        this.blocksPerCycle = Math.max(1, blocksPerCycle);
        this.maxChunksPerCycle = Math.max(1, maxChunksPerCycle);

        this.chunkBatches = regroupByRealTargetChunk(diffState);
        this.chunkCursors = new HashMap<>();
        this.chunkOrder = new ArrayList<>(chunkBatches.keySet());

        long totalBlocks = 0;
        for (List<int[]> entries : chunkBatches.values()) {
            totalBlocks += entries.size();
        }
        this.remaining = new AtomicLong(totalBlocks);
    }

    /**
     * Regroups each captured entry from the state's own chunk-grid frame
     * into the real chunk grid of {@link #targetWorld} it targets now,
     * using absolute world coordinates.
     */
    private Map<Long, List<int[]>> regroupByRealTargetChunk(BlockDiffState diffState) {
        Map<Long, List<int[]>> batches = new HashMap<>();
        for (Map.Entry<Long, int[]> bucket : diffState.getChunkPacked().entrySet()) {
            int bucketX = ChunkOffsetKey.x(bucket.getKey());
            int bucketZ = ChunkOffsetKey.z(bucket.getKey());
            for (int packed : bucket.getValue()) {
                int dx = (bucketX << 4) + BlockDiffState.unpackLocalX(packed);
                int dz = (bucketZ << 4) + BlockDiffState.unpackLocalZ(packed);
                int dy = BlockDiffState.unpackRelativeY(packed);
                int paletteId = BlockDiffState.unpackPaletteId(packed);

                // The shift floors toward negative infinity: a target min X of -20 plus dx 5 gives
                // -15, which lands in chunk -1, not chunk 0.
                int realChunkX = (targetMinX + dx) >> 4;
                int realChunkZ = (targetMinZ + dz) >> 4;
                long realChunkKey = ChunkOffsetKey.of(realChunkX, realChunkZ);

                batches.computeIfAbsent(realChunkKey, ignored -> new ArrayList<>())
                        .add(new int[] { dx, dy, dz, paletteId });
            }
        }
        return batches;
    }

    public CompletableFuture<Void> start() {
        // An empty state completes at once without scheduling the driver; with no slices to apply,
        // nothing would ever call finish.
        if (remaining.get() <= 0) {
            finish();
            return future;
        }
        driverTask = Duels.getScheduler().scheduleSync(this::runCycle, 1L, 1L);
        return future;
    }

    private void runCycle() {
        int budget = blocksPerCycle;
        int chunksBudget = maxChunksPerCycle;
        // Each pass takes up to the remaining block budget from the current chunk and spends one
        // chunk slot. With 1000 blocks and 4 chunks per cycle, a chunk of 1500 entries gets 1000
        // now and 500 next tick, leaving 500 for the next chunk.
        while (budget > 0 && chunksBudget > 0 && cursorChunk < chunkOrder.size()) {
            long chunkKey = chunkOrder.get(cursorChunk);
            List<int[]> entries = chunkBatches.get(chunkKey);
            int cursor = chunkCursors.getOrDefault(chunkKey, 0);
            int remainingInChunk = entries.size() - cursor;
            if (remainingInChunk <= 0) {
                cursorChunk++;
                continue;
            }

            int allowed = Math.min(budget, remainingInChunk);
            int fromIndex = cursor;
            budget -= allowed;
            chunksBudget--;
            // The cursor moves before the slice runs, so a later cycle never hands out the same
            // entries again.
            chunkCursors.put(chunkKey, cursor + allowed);

            int realChunkX = ChunkOffsetKey.x(chunkKey);
            int realChunkZ = ChunkOffsetKey.z(chunkKey);
            Location anchor = new Location(targetWorld, realChunkX << 4, targetMinY, realChunkZ << 4);
            // The chunk's corner at the region floor is passed as the location for the scheduled
            // run, along with the entry list and the slice range.
            Duels.getScheduler().runSync(anchor, () -> applyBatch(entries, fromIndex, allowed));

            if (cursor + allowed >= entries.size()) {
                cursorChunk++;
            }
        }
    }

    private void applyBatch(List<int[]> entries, int fromIndex, int count) {
        for (int i = fromIndex; i < fromIndex + count; i++) {
            int[] entry = entries.get(i);
            int worldX = targetMinX + entry[0];
            int worldY = targetMinY + entry[1];
            int worldZ = targetMinZ + entry[2];
            String state = palette.get(entry[3]);

            Block block = targetWorld.getBlockAt(worldX, worldY, worldZ);
            // Blocks already in the captured state are left alone, and the rest are set with
            // physics off.
            if (!block.getBlockData().getAsString(false).equals(state)) {
                try {
                    block.setBlockData(Bukkit.createBlockData(state), false);
                } catch (IllegalArgumentException ex) {
                    // A state string the server cannot parse is logged and skipped, but it still
                    // counts toward this slice's count.
                    Duels.getLogger().warn("Skipped invalid block state \"" + state + "\" while restoring arena");
                }
            }
        }

        if (remaining.addAndGet(-count) <= 0) {
            finish();
        }
    }

    private void finish() {
        // compareAndSet lets finish run only once, even when both start and several slices call
        // it.
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        if (driverTask != null) {
            driverTask.cancel();
        }
        future.complete(null);
    }
}
