/*
 * Restores an arena's universal region from a block-difference state stored under the map's blob
 * key. It hands the region and the state to a restore task that is throttled by configured
 * per-cycle block and chunk limits. A missing state or a size mismatch is returned as an already
 * failed future instead of a thrown exception, so callers handle these failures through the
 * returned future.
 */
package com.norsavo.phoenixduels.managers.maps.schematic;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.internal.blockdiff.BlockDiffRestoreTask;
import com.norsavo.phoenixduels.internal.blockdiff.BlockDiffState;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.concurrent.CompletableFuture;

import org.bukkit.util.Vector;

public class InternalArenaSchematic implements ArenaSchematic {

    private final ArenaMatch match;

    public InternalArenaSchematic(ArenaMatch match) {
        this.match = match;
    }

    @Override
    public CompletableFuture<Void> paste() {
        // Uses the universal region, whereas the WorldEdit variant uses the regeneration region.
        Region region = match.getArena().getUniversalRegion();
        Validate.isTrue(region != null, "Arena Region is null");

        String blobKey = match.getArena().getMap().getBlobKey();
        BlockDiffState diffState = Duels.getRegenStateManager().getStateOrNull(blobKey);
        if (diffState == null) {
            CompletableFuture<Void> failed = new CompletableFuture<>();
            failed.completeExceptionally(new IllegalStateException(
                    "No INTERNAL state available for this arena"));
            return failed;
        }

        Vector min = region.getMinimumPosition();
        Vector max = region.getMaximumPosition();
        // Sizes are inclusive block counts: min x 10 and max x 29 give a width of 20.
        int liveWidth = max.getBlockX() - min.getBlockX() + 1;
        int liveHeight = max.getBlockY() - min.getBlockY() + 1;
        int liveDepth = max.getBlockZ() - min.getBlockZ() + 1;

        // All three sizes must equal the captured ones, because the state describes a box of
        // exactly that shape.
        if (liveWidth != diffState.getWidth()
                || liveHeight != diffState.getHeight()
                || liveDepth != diffState.getDepth()) {
            // Refuse to restore a state captured for a region of different dimensions
            CompletableFuture<Void> failed = new CompletableFuture<>();
            failed.completeExceptionally(new IllegalStateException(
                    "Captured INTERNAL state dimensions no longer match this arena's region "
                            + "(the map template was likely resized since it was last captured) "
                            + "- recapture the state from the map editor's regeneration menu"));
            return failed;
        }

        BlockDiffRestoreTask task = new BlockDiffRestoreTask(
                region,
                diffState,
                Duels.getConfiguration().getRegenInternalBlocksPerCycle(),
                Duels.getConfiguration().getRegenInternalMaxChunksPerCycle());
        // The task's own future is returned as is, so completion and failure come from the restore
        // task.
        return task.start();
    }
}
