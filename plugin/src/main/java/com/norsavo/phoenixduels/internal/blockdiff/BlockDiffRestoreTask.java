package com.norsavo.phoenixduels.internal.blockdiff;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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
 * Time-sliced restore of a {@link BlockDiffState} into a target region. A driver task runs every
 * tick and hands out at most {@code blocksPerCycle} changed blocks, spread over at most
 * {@code maxChunksPerCycle} chunks, per cycle.
 *
 * <p>The diff entries are regrouped by the real world chunk they land in, and each batch is
 * scheduled at that chunk's location, so on Folia the writes run on the owning region thread and
 * several regions may process in parallel.
 */
public class BlockDiffRestoreTask {

    /** Every in-flight restore, so {@link #completeAllNow()} can finish them early. */
    private static final Set<BlockDiffRestoreTask> RUNNING = ConcurrentHashMap.newKeySet();

    /**
     * Synchronously completes every restore still in flight, applying any blocks the time-sliced
     * driver hadn't reached yet. A no-op on Folia.
     */
    public static void completeAllNow() {
        // completeNow writes every chunk from the calling thread, which Folia's per-region
        // threading does not allow.
        if (Duels.getScheduler().isFolia()) return;
        // Iterate over a copy, because completeNow calls finish, which removes the task from
        // RUNNING.
        for (BlockDiffRestoreTask task : new ArrayList<>(RUNNING)) {
            task.completeNow();
        }
    }

    private final World targetWorld;
    private final int targetMinX;
    private final int targetMinY;
    private final int targetMinZ;

    private final List<String> palette;
    /** Per real-chunk pending block entries: {dx, dy, dz, paletteId}, offsets from the target minimum. */
    private final Map<Long, List<int[]>> chunkBatches;
    /**
     * Index of the next entry to hand out in each chunk batch. Only the driver reads or writes it.
     */
    private final Map<Long, Integer> chunkCursors;
    private final List<Long> chunkOrder;
    /**
     * Index into chunkOrder of the chunk currently being handed out.
     */
    private int cursorChunk;
    private final int blocksPerCycle;
    private final int maxChunksPerCycle;
    /**
     * Entries not yet applied. Batches may decrement it from different region threads, and
     * reaching zero finishes the task.
     */
    private final AtomicLong remaining;
    private final AtomicBoolean finished = new AtomicBoolean(false);
    private final CompletableFuture<Void> future = new CompletableFuture<>();

    /**
     * Concurrent collections, because batches for different chunks may resolve states in parallel.
     */
    private final Map<Integer, BlockData> parsedStates = new ConcurrentHashMap<>();
    private final Set<Integer> invalidStates = ConcurrentHashMap.newKeySet();

    private Task driverTask;
    public BlockDiffRestoreTask(Region targetRegion, BlockDiffState diffState, int blocksPerCycle, int maxChunksPerCycle) {
        this(targetRegion, diffState, blocksPerCycle, maxChunksPerCycle, Collections.emptyList());
    }

    /**
     * @param keptRegions blocks whose target coordinate lands inside any of these regions are skipped,
     *                    even when the diff recorded a change there.
     */
    public BlockDiffRestoreTask(Region targetRegion, BlockDiffState diffState, int blocksPerCycle, int maxChunksPerCycle,
                                Collection<Region> keptRegions) {
        this.targetWorld = targetRegion.getWorld();
        Vector target = targetRegion.getMinimumPosition();
        this.targetMinX = target.getBlockX();
        this.targetMinY = target.getBlockY();
        this.targetMinZ = target.getBlockZ();
        this.palette = diffState.getPalette();
        // Clamped to at least 1 so every cycle makes progress; a zero budget would never finish.
        this.blocksPerCycle = Math.max(1, blocksPerCycle);
        this.maxChunksPerCycle = Math.max(1, maxChunksPerCycle);
        this.chunkBatches = regroupByRealTargetChunk(diffState, toBoxes(keptRegions));
        this.chunkCursors = new HashMap<>();
        this.chunkOrder = new ArrayList<>(chunkBatches.keySet());
        long total = 0;
        for (List<int[]> list : chunkBatches.values()) total += list.size();
        this.remaining = new AtomicLong(total);
    }

    /** Flattens regions to inclusive {minX,minY,minZ,maxX,maxY,maxZ} boxes for a cheap guard test. */
    static int[][] toBoxes(Collection<Region> regions) {
        List<int[]> boxes = new ArrayList<>();
        for (Region region : regions) {
            if (region == null || region.getMinimumPosition() == null || region.getMaximumPosition() == null) continue;
            Vector min = region.getMinimumPosition();
            Vector max = region.getMaximumPosition();
            boxes.add(new int[]{
                    Math.min(min.getBlockX(), max.getBlockX()), Math.min(min.getBlockY(), max.getBlockY()), Math.min(min.getBlockZ(), max.getBlockZ()),
                    Math.max(min.getBlockX(), max.getBlockX()), Math.max(min.getBlockY(), max.getBlockY()), Math.max(min.getBlockZ(), max.getBlockZ())
            });
        }
        // Null regions or regions missing a corner are dropped. Corners are ordered, so either
        // corner may be the larger one.
        return boxes.toArray(new int[0][]);
    }

    /** True when the world coordinate lies within any kept-region box. */
    static boolean insideAny(int[][] boxes, int x, int y, int z) {
        for (int[] b : boxes) {
            if (x >= b[0] && y >= b[1] && z >= b[2] && x <= b[3] && y <= b[4] && z <= b[5]) return true;
        }
        return false;
    }

    /**
     * Re-chunks the captured diff by actual target world chunk so each batch writes only blocks
     * inside its own chunk. Skips any block whose target coordinate falls inside a kept region.
     */
    private Map<Long, List<int[]>> regroupByRealTargetChunk(BlockDiffState diffState, int[][] keptBoxes) {
        Map<Long, List<int[]>> byChunk = new HashMap<>();
        for (Map.Entry<Long, int[]> entry : diffState.getChunkPacked().entrySet()) {
            int offsetChunkX = ChunkOffsetKey.x(entry.getKey());
            int offsetChunkZ = ChunkOffsetKey.z(entry.getKey());
            for (int packed : entry.getValue()) {
                // Offset chunk times 16 plus the local coordinate, e.g. offset chunk 2 with local
                // x 5 gives dx 37.
                int dx = (offsetChunkX << 4) + BlockDiffState.unpackLocalX(packed);
                int dz = (offsetChunkZ << 4) + BlockDiffState.unpackLocalZ(packed);
                int dy = BlockDiffState.unpackRelativeY(packed);
                int paletteId = BlockDiffState.unpackPaletteId(packed);
                if (keptBoxes.length > 0 && insideAny(keptBoxes, targetMinX + dx, targetMinY + dy, targetMinZ + dz)) continue;
                // Shifting right floors for negative coordinates, e.g. -1 >> 4 is -1, whereas -1 /
                // 16 would wrongly give chunk 0.
                int chunkX = (targetMinX + dx) >> 4;
                int chunkZ = (targetMinZ + dz) >> 4;
                byChunk.computeIfAbsent(ChunkOffsetKey.of(chunkX, chunkZ), ignored -> new ArrayList<>())
                        .add(new int[]{dx, dy, dz, paletteId});
            }
        }
        return byChunk;
    }

    /**
     * Starts the time-sliced restore and returns a future that completes once every block has been
     * processed.
     */
    public CompletableFuture<Void> start() {
        // An empty diff completes at once, without being registered in RUNNING or scheduling a
        // driver.
        if (remaining.get() <= 0L) {
            finish();
            return future;
        }

        RUNNING.add(this);
        this.driverTask = Duels.getScheduler().scheduleSync(this::runCycle, 1L, 1L);
        return future;
    }

    /**
     * Cancels the driver, synchronously writes every pending block, then finishes.
     */
    private void completeNow() {
        if (driverTask != null) driverTask.cancel();
        for (List<int[]> batch : chunkBatches.values()) {
            for (int[] entry : batch) applyEntry(entry);
        }
        // Moves the cursor past the end so any cycle that still runs hands out nothing.
        cursorChunk = chunkOrder.size();
        finish();
    }

    private void runCycle() {
        int budget = blocksPerCycle;
        int chunkBudget = maxChunksPerCycle;
        while (budget > 0 && chunkBudget > 0 && cursorChunk < chunkOrder.size()) {
            long chunkKey = chunkOrder.get(cursorChunk);
            List<int[]> chunkBlocks = chunkBatches.get(chunkKey);

            int cursor = chunkCursors.getOrDefault(chunkKey, 0);
            int available = chunkBlocks.size() - cursor;
            // A chunk already fully handed out is passed over without spending chunk budget.
            if (available <= 0) {
                cursorChunk++;
                continue;
            }

            // E.g. with a budget of 500, a chunk of 1200 entries is handed out as 500, 500 and
            // 200. In the last of those cycles, the 300 blocks left over go to the next chunk if
            // chunk budget remains.
            int process = Math.min(budget, available);
            // Fixed copies for the lambda, since the cursor advances before the batch runs.
            int start = cursor;
            budget -= process;
            chunkBudget--;
            chunkCursors.put(chunkKey, cursor + process);

            int chunkX = ChunkOffsetKey.x(chunkKey);
            int chunkZ = ChunkOffsetKey.z(chunkKey);
            // The chunk corner is used as the location, so the scheduler runs the batch on the
            // thread that owns that chunk.
            Location region = new Location(targetWorld, chunkX << 4, targetMinY, chunkZ << 4);
            Duels.getScheduler().runSync(region, () -> applyBatch(chunkBlocks, start, process));

            if (cursor + process >= chunkBlocks.size()) cursorChunk++;
        }
    }

    private void applyBatch(List<int[]> chunkBlocks, int start, int process) {
        // Batches queued before completeNow or finish are dropped, since completeNow already wrote
        // every entry.
        if (finished.get()) return;
        for (int i = start; i < start + process; i++) {
            applyEntry(chunkBlocks.get(i));
        }
        // Batches may complete in any order; whichever one brings the count to zero finishes the
        // task.
        if (remaining.addAndGet(-process) <= 0) finish();
    }

    private void applyEntry(int[] entry) {
        int x = targetMinX + entry[0], y = targetMinY + entry[1], z = targetMinZ + entry[2];

        BlockData targetData = resolveState(entry[3]);
        // Entries with an unparseable state are skipped but still count toward remaining.
        if (targetData == null) return;

        Block current = targetWorld.getBlockAt(x, y, z);
        // Blocks that already match are not rewritten.
        if (current.getBlockData().equals(targetData)) return;

        // applyPhysics = false: writes the block without triggering physics updates.
        current.setBlockData(targetData, false);
    }

    private BlockData resolveState(int paletteId) {
        BlockData data = parsedStates.get(paletteId);
        // Invalid ids are remembered so a bad state string is not reparsed and logged for every
        // block that uses it.
        if (data != null || invalidStates.contains(paletteId)) return data;
        String state = palette.get(paletteId);
        try {
            data = Bukkit.createBlockData(state);
            parsedStates.put(paletteId, data);
            return data;
        } catch (IllegalArgumentException ex) {
            invalidStates.add(paletteId);
            Duels.getLogger().warn("Skipped invalid block state \"" + state + "\" while restoring arena");
            return null;
        }
    }

    private void finish() {
        // Only the first caller proceeds, so the future completes once whether it is reached by
        // the last batch, by completeNow or by an empty start.
        if (!finished.compareAndSet(false, true)) return;
        RUNNING.remove(this);
        if (driverTask != null) driverTask.cancel();
        future.complete(null);
    }
}
