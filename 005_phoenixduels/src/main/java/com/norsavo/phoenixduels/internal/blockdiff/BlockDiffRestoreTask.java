package com.norsavo.phoenixduels.internal.blockdiff;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.util.Vector;

/**
 * Restores a target arena from a {@link BlockDiffState} by applying every stored block back into the
 * target region. Each diff entry is {@code (dx, dy, dz, paletteId)} relative to the diff's
 * {@code (0,0,0)}; the target coordinate is {@code targetMin + (dx, dy, dz)} per axis.
 *
 * <h3>Chunk-batched</h3>
 * The diff is pre-regrouped by the <em>real</em> target chunk each block lands in, and drained in
 * budgeted batches: each cycle, up to {@code maxChunksPerCycle} chunks and {@code blocksPerCycle}
 * blocks are handed to the scheduler, one {@code runSync} hop per chunk anchored at that chunk. A
 * partially applied chunk keeps its cursor and resumes in the next cycle.
 *
 * <h3>Completion</h3>
 * {@link #completeAllNow()} runs every registered task to completion synchronously on the caller's
 * thread; on Folia it does nothing. Unparseable block states are skipped and logged once per
 * palette entry.
 */
public class BlockDiffRestoreTask {

    /** Every in-flight restore task, for {@link #completeAllNow()}. Tasks remove themselves on finish. */
    private static final Set<BlockDiffRestoreTask> RUNNING = ConcurrentHashMap.newKeySet();

    /**
     * Runs every in-flight restore to completion synchronously on the caller's thread. A no-op on
     * Folia, where blocks may only be written from their owning region thread.
     */
    public static void completeAllNow() {
        if (Duels.getScheduler().isFolia()) {
            return;
        }
        // Iterates over a copy because each completeNow() removes its task from RUNNING.
        for (BlockDiffRestoreTask task : new ArrayList<>(RUNNING)) {
            task.completeNow();
        }
    }

    private final World targetWorld;
    private final int targetMinX, targetMinY, targetMinZ;

    private final List<String> palette;
    /**
     * Restore work pre-grouped by the <em>real</em> target chunk each block lands in. Each entry's
     * flat {@code int[4]} is {@code (dx, dy, dz, paletteId)} relative to the diff's {@code (0,0,0)}.
     */
    private final Map<Long, List<int[]>> chunkBatches;
    /** Next unprocessed entry index within a chunk bucket (persists across cycles). */
    private final Map<Long, Integer> chunkCursors;
    /** Snapshot of the chunk keys, stable across cycles. */
    private final List<Long> chunkOrder;

    private final int blocksPerCycle;
    /** Chunks handed to the scheduler per cycle. */
    private final int maxChunksPerCycle;

    /** Remaining diff entries to apply across ALL chunks. */
    private final AtomicLong remaining;

    private final AtomicBoolean finished = new AtomicBoolean(false);
    private final CompletableFuture<Void> future = new CompletableFuture<>();

    /**
     * Parsed {@link BlockData} cache keyed by palette id, filled lazily as the diff is applied.
     * Concurrent because per-chunk applies may run on different threads.
     */
    private final Map<Integer, BlockData> parsedStates = new ConcurrentHashMap<>();
    private final Set<Integer> invalidStates = ConcurrentHashMap.newKeySet();

    private Task driverTask;
    /** Chunk-index cursor over {@link #chunkOrder} across cycles. */
    private int cursorChunk;

    /**
     * The target box may sit anywhere. Only its min corner and world are used, and the diff's own
     * size is not checked against it.
     */
    public BlockDiffRestoreTask(Region targetRegion, BlockDiffState diff, int blocksPerCycle, int maxChunksPerCycle) {
        this.targetWorld = targetRegion.getWorld();
        Vector targetMin = targetRegion.getMinimumPosition();
        this.targetMinX = targetMin.getBlockX();
        this.targetMinY = targetMin.getBlockY();
        this.targetMinZ = targetMin.getBlockZ();
        this.palette = diff.getPalette();
        // Clamped to at least 1 so a zero or negative setting still makes progress every cycle.
        this.blocksPerCycle = Math.max(1, blocksPerCycle);
        this.maxChunksPerCycle = Math.max(1, maxChunksPerCycle);

        // Re-bucket the diff's local-chunk entries by the REAL target chunk they land in (absolute >> 4).
        this.chunkBatches = regroupByRealTargetChunk(diff);
        this.chunkCursors = new HashMap<>();
        // chunkBatches is never modified after construction, so this order fixes the sequence in
        // which chunks drain.
        this.chunkOrder = new ArrayList<>(this.chunkBatches.keySet());

        // Summed as a long so very large diffs cannot overflow the counter.
        long total = 0;
        for (List<int[]> batch : this.chunkBatches.values()) total += batch.size();
        this.remaining = new AtomicLong(total);
    }

    /**
     * Regroups the diff's packed local-chunk buckets into absolute-target-chunk batches. Each diff
     * entry is unpacked to {@code (dx, dy, dz, paletteId)} relative to the diff origin, and placed in
     * the bucket keyed by {@code (targetMinX + dx) >> 4, (targetMinZ + dz) >> 4}.
     */
    private Map<Long, List<int[]>> regroupByRealTargetChunk(BlockDiffState diff) {
        Map<Long, List<int[]>> batches = new HashMap<>();
        for (Map.Entry<Long, int[]> bucket : diff.getChunkPacked().entrySet()) {
            int offsetChunkX = ChunkOffsetKey.x(bucket.getKey());
            int offsetChunkZ = ChunkOffsetKey.z(bucket.getKey());
            for (int packed : bucket.getValue()) {
                int dx = (offsetChunkX << 4) + BlockDiffState.unpackLocalX(packed);
                int dz = (offsetChunkZ << 4) + BlockDiffState.unpackLocalZ(packed);
                int dy = BlockDiffState.unpackRelativeY(packed);
                int paletteId = BlockDiffState.unpackPaletteId(packed);
                // The source min corner need not share the target's chunk alignment. With
                // targetMinX = 10, dx = 5 lands at x = 15 (chunk 0) but dx = 6 lands at x = 16
                // (chunk 1), although both came from diff bucket 0. >> floors, so x = -1 maps to
                // chunk -1.
                int targetChunkX = (targetMinX + dx) >> 4;
                int targetChunkZ = (targetMinZ + dz) >> 4;
                long realChunkKey = ChunkOffsetKey.of(targetChunkX, targetChunkZ);
                batches.computeIfAbsent(realChunkKey, k -> new ArrayList<>())
                        .add(new int[]{dx, dy, dz, paletteId});
            }
        }
        return batches;
    }

    /**
     * Starts the restore on a repeating sync task and returns a future completed when every block has
     * been applied. If there is nothing to apply the future completes immediately and no driver is
     * scheduled.
     */
    public CompletableFuture<Void> start() {
        // An empty diff completes at once and is never added to RUNNING.
        if (remaining.get() <= 0) {
            finish();
            return future;
        }
        // Registered before the driver starts so completeAllNow can reach it from the first tick.
        RUNNING.add(this);
        this.driverTask = Duels.getScheduler().scheduleSync(this::runCycle, 1L, 1L);
        return future;
    }

    /**
     * Applies every entry synchronously on the caller's thread and finishes the task. Only used from
     * {@link #completeAllNow}.
     */
    private void completeNow() {
        // Cancels first so the driver hands out no more hops while everything is applied here.
        if (driverTask != null) driverTask.cancel();
        // Reapplies entries that queued hops may already have written. applyEntry skips blocks
        // already in the expected state, and hops that run after finish() return early.
        for (List<int[]> batch : chunkBatches.values()) {
            for (int[] entry : batch) {
                applyEntry(entry);
            }
        }
        // Moves the cursor past the end so a cycle that is already queued does nothing.
        cursorChunk = chunkOrder.size();
        finish();
    }

    /**
     * Runs once per tick. Hands up to {@link #blocksPerCycle} blocks across at most
     * {@link #maxChunksPerCycle} chunks to the scheduler, one {@code runSync} hop per chunk. A
     * partially applied chunk keeps its cursor and resumes next cycle.
     */
    private void runCycle() {
        int budget = blocksPerCycle;
        int chunks = maxChunksPerCycle;
        while (budget > 0 && chunks > 0 && cursorChunk < chunkOrder.size()) {
            long realChunkKey = chunkOrder.get(cursorChunk);
            List<int[]> batch = chunkBatches.get(realChunkKey);
            int cursor = chunkCursors.getOrDefault(realChunkKey, 0);
            int total = batch.size();
            // With a budget of 500 and a chunk of 1200 entries at cursor 0, this applies 500,
            // stores cursor 500, and keeps cursorChunk on this chunk for the next cycle.
            int toApply = Math.min(budget, total - cursor);
            if (toApply <= 0) {
                // Already fully handed out: move on.
                cursorChunk++;
                continue;
            }
            budget -= toApply;
            chunks--;
            final int fromIndex = cursor;
            // Advanced when the work is handed out, not when the hop runs, so the next cycle never
            // hands out the same entries twice.
            chunkCursors.put(realChunkKey, cursor + toApply);

            // One hop anchored at this chunk.
            int chunkX = ChunkOffsetKey.x(realChunkKey);
            int chunkZ = ChunkOffsetKey.z(realChunkKey);
            // Anchored at the chunk's min x/z so the scheduler runs the writes on the thread that
            // owns this chunk.
            Location anchor = new Location(targetWorld, chunkX << 4, targetMinY, chunkZ << 4);
            // remaining is decremented inside the hop, so the task finishes only after the last
            // hop has actually run.
            Duels.getScheduler().runSync(anchor, () -> applyBatch(batch, fromIndex, toApply));

            if (cursor + toApply >= total) {
                // This chunk is now fully handed out: move the cursor past it.
                cursorChunk++;
            }
        }
    }

    /**
     * Applies {@code toApply} entries of {@code batch} starting at {@code fromIndex}, then credits the
     * applied count to the shared {@link #remaining} counter and finishes the task once it reaches zero.
     * Does nothing if the task has already finished.
     */
    private void applyBatch(List<int[]> batch, int fromIndex, int toApply) {
        // Hops queued before completeNow() or an earlier finish arrive here and are dropped.
        if (finished.get()) return;
        for (int i = fromIndex; i < fromIndex + toApply; i++) {
            applyEntry(batch.get(i));
        }
        // Atomic because hops for different chunks may run on different threads. Only the hop that
        // brings the count to zero finishes the task.
        if (remaining.addAndGet(-toApply) <= 0) {
            finish();
        }
    }

    /**
     * Writes one diff entry into the target region at {@code targetMin + relative}. Skips entries with
     * an unparseable state and blocks that already hold the expected state.
     */
    private void applyEntry(int[] entry) {
        int x = targetMinX + entry[0];
        int y = targetMinY + entry[1];
        int z = targetMinZ + entry[2];
        BlockData data = resolveState(entry[3]);
        // Entries with an unparseable palette state are left untouched in the world.
        if (data == null) return;
        Block block = targetWorld.getBlockAt(x, y, z);

        // Skip the write when the world already holds the expected state.
        if (block.getBlockData().equals(data)) return;

        // Set without applying physics.
        block.setBlockData(data, false);
    }

    /**
     * Returns the parsed {@link BlockData} for a palette id, parsing and caching on first use, or
     * {@code null} for an unparseable state (which is logged once and skipped from then on).
     */
    private BlockData resolveState(int paletteId) {
        BlockData data = parsedStates.get(paletteId);
        // For a known-invalid id, data is null here, so it returns null without parsing or logging
        // again.
        if (data != null || invalidStates.contains(paletteId)) {
            return data;
        }
        String key = palette.get(paletteId);
        try {
            // Two threads may parse the same id at once. Both store equal data, so the race is
            // harmless.
            data = Bukkit.createBlockData(key);
            parsedStates.put(paletteId, data);
            return data;
        } catch (IllegalArgumentException ex) {
            invalidStates.add(paletteId);
            Duels.getLogger().warn("Skipped invalid block state \"" + key + "\" while restoring arena");
            return null;
        }
    }

    private void finish() {
        // compareAndSet lets only the first caller proceed, since start, completeNow and the last
        // hop may all reach here.
        if (!finished.compareAndSet(false, true)) return;
        RUNNING.remove(this);
        if (driverTask != null) {
            driverTask.cancel();
        }
        future.complete(null);
    }
}
