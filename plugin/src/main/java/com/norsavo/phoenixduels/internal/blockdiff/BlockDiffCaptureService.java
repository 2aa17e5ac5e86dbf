package com.norsavo.phoenixduels.internal.blockdiff;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

/**
 * Stateless capture logic for the INTERNAL arena engine. Iterates every block of a region and
 * records it into the chunk-bucketed {@link BlockDiffState} representation.
 * <p>
 * Each distinct block-state string gets a palette id in order of first appearance, so the emitted
 * palette is a plain, dense {@code List<String>}. Bucket keys are chunk offsets relative to the
 * region's min corner.
 */
public final class BlockDiffCaptureService {

    /**
     * Holds only static methods and is never instantiated.
     */
    private BlockDiffCaptureService() {
    }

    /**
     * Captures every block inside the given region into a {@link BlockDiffState}. Throws
     * {@link IllegalStateException} when the region is taller than 512 blocks or holds more than
     * 32768 distinct block states.
     */
    public static BlockDiffState capture(Region region) {
        // Reads every block of the box through the world, so it must run on a thread allowed to
        // read that world region. captureAsync arranges this.
        World world = region.getWorld();
        Vector min = region.getMinimumPosition();
        Vector max = region.getMaximumPosition();
        int minX = min.getBlockX(), minY = min.getBlockY(), minZ = min.getBlockZ();
        int maxX = max.getBlockX(), maxY = max.getBlockY(), maxZ = max.getBlockZ();

        Map<String, Integer> paletteIndex = new HashMap<>();
        List<String> palette = new ArrayList<>();
        // chunk offset key -> growable list of packed block ints.
        Map<Long, List<Integer>> builders = new HashMap<>();

        for (int y = minY; y <= maxY; y++) {
            int relY = y - minY;
            int absY = y;
            // relY is packed into 9 bits (0..511), so a 513th row would wrap onto row 0. The check
            // fires before any block of that row is recorded.
            if (relY > 511) {
                throw new IllegalStateException("Region is taller than 512 blocks - too large for the INTERNAL engine to capture");
            }
            for (int x = minX; x <= maxX; x++) {
                int absX = x;
                int dx = absX - minX;
                for (int z = minZ; z <= maxZ; z++) {
                    int absZ = z;
                    int dz = absZ - minZ;
                    Block block = world.getBlockAt(absX, absY, absZ);
                    // The full state string is the palette key, so two blocks share an id only
                    // when these strings match exactly.
                    String key = block.getBlockData().getAsString(false);
                    Integer id = paletteIndex.get(key);
                    if (id == null) {
                        id = palette.size();
                        // Palette ids are packed into 15 bits (0..32767). This tests the id about
                        // to be assigned, so the 32769th distinct state is the one rejected.
                        if (id > 32767) {
                            throw new IllegalStateException("Region has more than 32768 distinct block states - too many for the INTERNAL engine to capture");
                        }
                        palette.add(key);
                        paletteIndex.put(key, id);
                    }
                    // Buckets are offsets from the min corner, not world chunks. For example dx =
                    // 37 goes to bucket 2 with local x 5, whatever minX is.
                    long chunkKey = ChunkOffsetKey.of(dx >> 4, dz >> 4);
                    List<Integer> list = builders.computeIfAbsent(chunkKey, k -> new ArrayList<>());
                    list.add(BlockDiffState.pack(dx & 15, dz & 15, relY, id));
                }
            }
        }

        // Unboxes each bucket into a plain int[]. Bucket order comes from HashMap iteration and
        // carries no meaning.
        Map<Long, int[]> chunkPacked = new HashMap<>();
        for (Map.Entry<Long, List<Integer>> e : builders.entrySet()) {
            List<Integer> list = e.getValue();
            int[] arr = new int[list.size()];
            for (int i = 0; i < arr.length; i++) arr[i] = list.get(i);
            chunkPacked.put(e.getKey(), arr);
        }

        return new BlockDiffState(
                palette,
                chunkPacked,
                world.getName(),
                maxX - minX + 1,
                maxY - minY + 1,
                maxZ - minZ + 1);
    }

    /** Captures the region on the scheduler thread for its min corner, completing the future from there. */
    public static CompletableFuture<BlockDiffState> captureAsync(Region region) {
        CompletableFuture<BlockDiffState> future = new CompletableFuture<>();
        Vector min = region.getMinimumPosition();
        Location anchor = new Location(region.getWorld(), min.getBlockX(), min.getBlockY(), min.getBlockZ());
        // The whole capture runs as one task anchored at the min corner.
        Duels.getScheduler().execute(anchor, () -> {
            try {
                future.complete(capture(region));
            } catch (Throwable throwable) {
                future.completeExceptionally(throwable);
            }
        });
        return future;
    }
}
