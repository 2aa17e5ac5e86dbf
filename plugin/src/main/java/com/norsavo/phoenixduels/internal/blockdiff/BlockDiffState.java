package com.norsavo.phoenixduels.internal.blockdiff;

import com.norsavo.phoenixduels.lib.common.utils.objects.Region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.bukkit.util.Vector;

/**
 * Captured INTERNAL-engine arena state: a block-state palette plus a map of
 * (16x16 chunk-offset bucket => blocks) where each block is packed into a single {@code int}.
 * <p>
 * Coordinates are 0-based offsets relative to the region's minimum corner: a packed block at
 * {@code (localX, relativeY, localZ)} in bucket {@code (cx, cz)} maps to world coordinate
 * {@code (regionMin.x + cx * 16 + localX, regionMin.y + relativeY, regionMin.z + cz * 16 + localZ)}.
 * <p>
 * Packed-int layout:
 * <pre>
 *   localX    (4 bits, bits 28..31)
 * | localZ    (4 bits, bits 24..27)
 * | relativeY (9 bits, bits 15..23)
 * | paletteId (15 bits, bits 0..14)
 * </pre>
 */
@Getter
@RequiredArgsConstructor
public class BlockDiffState {

    /** Block-state strings indexed by palette id. */
    private final List<String> palette;
    /** Chunk offset key => packed int[]. */
    private final Map<Long, int[]> chunkPacked;
    private final String worldName;
    private final int width;
    private final int height;
    private final int depth;

    /**
     * Masks drop high bits silently, so callers must keep localX and localZ in 0..15, relativeY in
     * 0..511 and paletteId in 0..32767. For example, pack(5, 3, 100, 7) = 0x53320007. A localX of
     * 8 or more sets bit 31 and makes the int negative.
     */
    public static int pack(int localX, int localZ, int relativeY, int paletteId) {
        return ((localX & 0xF) << 28)
             | ((localZ & 0xF) << 24)
             | ((relativeY & 0x1FF) << 15)
             |  (paletteId & 0x7FFF);
    }

    /**
     * Uses >>> so a negative packed value (localX >= 8) does not spread the sign bit into the
     * result.
     */
    public static int unpackLocalX(int packed) {
        return (packed >>> 28) & 0xF;
    }

    public static int unpackLocalZ(int packed) {
        return (packed >>> 24) & 0xF;
    }

    public static int unpackRelativeY(int packed) {
        // Always returns 0..511 and never a negative offset.
        return (packed >>> 15) & 0x1FF;
    }

    public static int unpackPaletteId(int packed) {
        return packed & 0x7FFF;
    }

    /**
     * Builds an all-air state the size of {@code region}: every block in the box is recorded with
     * palette id 0 ({@code minecraft:air}).
     */
    public static BlockDiffState air(Region region) {
        Vector min = region.getMinimumPosition();
        Vector max = region.getMaximumPosition();
        int minX = min.getBlockX(), minY = min.getBlockY(), minZ = min.getBlockZ();
        int maxX = max.getBlockX(), maxY = max.getBlockY(), maxZ = max.getBlockZ();

        // The single entry is palette id 0, which every packed block below uses.
        List<String> palette = Collections.singletonList("minecraft:air");
        Map<Long, List<Integer>> builders = new HashMap<>();
        for (int y = minY; y <= maxY; y++) {
            int relY = y - minY;
            for (int x = minX; x <= maxX; x++) {
                int dx = x - minX;
                for (int z = minZ; z <= maxZ; z++) {
                    int dz = z - minZ;
                    // Same bucketing as capture: offsets from the min corner, 16 blocks per
                    // bucket.
                    long chunkKey = ChunkOffsetKey.of(dx >> 4, dz >> 4);
                    List<Integer> list = builders.computeIfAbsent(chunkKey, k -> new ArrayList<>());
                    list.add(pack(dx & 0xF, dz & 0xF, relY, 0));
                }
            }
        }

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
                region.getWorld().getName(),
                maxX - minX + 1,
                maxY - minY + 1,
                maxZ - minZ + 1);
    }
}
