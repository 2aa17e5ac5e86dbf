/*
 * Restores an arena's region from block states captured earlier for its map. paste first checks
 * the live regeneration region. It then looks up the captured state by the parent map's blob key
 * and confirms the region still has the captured width, height and depth. Only then does it hand
 * both to a BlockDiffRestoreTask and return that task's future. A missing state or a size mismatch
 * is returned as an exceptionally completed future. A null region instead fails the Validate check
 * and throws.
 */
package com.norsavo.phoenixduels.managers.maps.schematic;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.managers.maps.schematic.blockdiff.BlockDiffRestoreTask;
import com.norsavo.phoenixduels.managers.maps.schematic.blockdiff.BlockDiffState;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.concurrent.CompletableFuture;

import org.bukkit.util.Vector;

/**
 * The INTERNAL regeneration engine: {@code paste} replays the previously
 * captured {@link BlockDiffState} of the arena's map through a throttled
 * {@link BlockDiffRestoreTask} onto the live arena region.
 */
public class BlockDiffArenaSchematic implements ArenaSchematic {

    /**
     * The match whose arena is read on each paste call, so the region and map are looked up afresh
     * every time.
     */
    private final ArenaMatch match;

    public BlockDiffArenaSchematic(ArenaMatch match) {
        this.match = match;
    }

    @Override
    public CompletableFuture<Void> paste() {
        // This is the battle region when one is set, otherwise the universal region.
        Region region = match.getArena().getRegenerationRegion();
        Validate.isTrue(region != null, "Arena Region is null");

        String blobKey = match.getArena().getParent().getBlobKey();
        BlockDiffState diffState = Duels.getRegenStateManager().getStateOrNull(blobKey);
        if (diffState == null) {
            CompletableFuture<Void> failed = new CompletableFuture<>();
            failed.completeExceptionally(new IllegalStateException("No INTERNAL state available for this arena"));
            return failed;
        }

        // Reject a region that isn't exactly the captured size rather than
        // pasting the state out of place.
        Vector min = region.getMinimumPosition();
        Vector max = region.getMaximumPosition();
        // Sizes are inclusive block counts, the same formula the capture uses: min (0, 60, 0) to
        // max (31, 80, 15) gives 32 by 21 by 16.
        int liveWidth = max.getBlockX() - min.getBlockX() + 1;
        int liveHeight = max.getBlockY() - min.getBlockY() + 1;
        int liveDepth = max.getBlockZ() - min.getBlockZ() + 1;
        if (liveWidth != diffState.getWidth() || liveHeight != diffState.getHeight() || liveDepth != diffState.getDepth()) {
            CompletableFuture<Void> failed = new CompletableFuture<>();
            failed.completeExceptionally(new IllegalStateException(
                    "Captured INTERNAL state dimensions no longer match this arena's region"
                    + " (the map template was likely resized since it was last captured)"
                    + " - recapture the state from the map editor's regeneration menu"));
            return failed;
        }

        // The throughput limits are read from configuration on every paste, and the task raises
        // each to at least 1.
        return new BlockDiffRestoreTask(
                region,
                diffState,
                Duels.getConfiguration().getRegenInternalBlocksPerCycle(),
                Duels.getConfiguration().getRegenInternalMaxChunksPerCycle()
        ).start();
    }
}
