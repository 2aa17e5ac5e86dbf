/*
 * Records every block of a region as a compact, chunk-bucketed snapshot for a later restore. The
 * capture walks the region by Y, then X, then Z, and turns each block's data into a state string.
 * Each distinct string gets a palette index. The block's position within a 16 by 16 column, its
 * height above the region floor and that index are packed into one int. Ints are grouped by chunk
 * offset from the region's minimum corner, not by world chunk. They are then copied into arrays
 * and returned with the palette, world name and region size.
 */
package com.norsavo.phoenixduels.managers.maps.schematic.blockdiff;

import com.norsavo.phoenixduels.lib.common.utils.objects.Region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

/**
 * Synchronous capture of an arena region into a {@link BlockDiffState},
 * using only the Bukkit API.
 */
public final class BlockDiffCaptureService {

    private BlockDiffCaptureService() {
    }

    /**
     * Captures every block in {@code region} on the current thread.
     * Synchronous and blocking (one getBlockAt per cell).
     */
    public static BlockDiffState capture(Region region) {
        // Runs entirely on the calling thread, and every cell costs one getBlockAt, so a 100 by 50
        // by 100 region makes 500,000 calls.
        World world = region.getWorld();
        Vector min = region.getMinimumPosition();
        Vector max = region.getMaximumPosition();
        int minX = min.getBlockX();
        int minY = min.getBlockY();
        int minZ = min.getBlockZ();
        int maxX = max.getBlockX();
        int maxY = max.getBlockY();
        int maxZ = max.getBlockZ();

        Map<String, Integer> paletteLookup = new HashMap<>();
        List<String> palette = new ArrayList<>();
        Map<Long, List<Integer>> chunkPacked = new HashMap<>();

        for (int y = minY; y <= maxY; y++) {
            int relativeY = y - minY;
            // Relative heights above 511 are rejected, so the stored height always stays within
            // 0..511.
            if (relativeY > 511) {
                throw new IllegalStateException("Region is taller than 512 blocks - too large for the INTERNAL engine to capture");
            }
            for (int x = minX; x <= maxX; x++) {
                int dx = x - minX;
                for (int z = minZ; z <= maxZ; z++) {
                    int dz = z - minZ;
                    Block block = world.getBlockAt(x, y, z);
                    String state = block.getBlockData().getAsString(false);

                    Integer paletteId = paletteLookup.get(state);
                    if (paletteId == null) {
                        // Ids are assigned in first-seen order, so an id is also the state's index
                        // in the palette list; ids past 32767 are rejected.
                        paletteId = palette.size();
                        if (paletteId > 32767) {
                            throw new IllegalStateException("Region has more than 32768 distinct block states - too many for the INTERNAL engine to capture");
                        }
                        palette.add(state);
                        paletteLookup.put(state, paletteId);
                    }

                    // Offsets are split into a bucket part and a local part: dx 37 and dz 5 go
                    // into bucket (2, 0) at local (5, 5).
                    long bucketKey = ChunkOffsetKey.of(dx >> 4, dz >> 4);
                    List<Integer> packedEntries = chunkPacked.computeIfAbsent(bucketKey, ignored -> new ArrayList<>());
                    packedEntries.add(BlockDiffState.pack(dx & 15, dz & 15, relativeY, paletteId));
                }
            }
        }

        Map<Long, int[]> finalized = new HashMap<>();
        for (Map.Entry<Long, List<Integer>> entry : chunkPacked.entrySet()) {
            List<Integer> values = entry.getValue();
            int[] array = new int[values.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = values.get(i);
            }
            finalized.put(entry.getKey(), array);
        }

        return new BlockDiffState(palette, finalized, world.getName(),
                maxX - minX + 1, maxY - minY + 1, maxZ - minZ + 1);
    }
}
