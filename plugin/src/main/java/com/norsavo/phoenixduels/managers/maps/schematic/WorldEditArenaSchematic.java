/*
 * Regenerates an arena by pasting the map's stored WorldEdit clipboard at the arena's reference
 * location. The clipboard is fetched asynchronously from the maps manager. It is then pasted
 * either on the async service or directly on the thread that completes the fetch, depending on
 * whether the WorldEdit hook allows async work. Every outcome reaches the caller through the
 * returned future: a null clipboard, a paste error or a timeout fails it, and the final
 * exceptionally stage logs the cause and fails the chain again.
 */
package com.norsavo.phoenixduels.managers.maps.schematic;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;
import com.norsavo.phoenixduels.sdk.hooks.worldedit.WorldEditClipboard;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.bukkit.Location;

public class WorldEditArenaSchematic implements ArenaSchematic {

    private final ArenaMatch match;

    public WorldEditArenaSchematic(ArenaMatch match) {
        this.match = match;
    }

    @Override
    public CompletableFuture<Void> paste() {
        Region region = match.getArena().getRegenerationRegion();
        // This only checks that a regeneration region exists; where the paste lands is set by the
        // reference location, not by the region.
        Validate.isTrue(region != null, "Arena Region is null");

        return Duels.getMapsManager().getArenaBlob(match.getArena().getMap())
                .thenCompose(clipboard -> {
                    if (clipboard == null) {
                        CompletableFuture<Void> failedFuture = new CompletableFuture<>();
                        failedFuture.completeExceptionally(
                                new IllegalStateException("Clipboard is null - arena blob not available"));
                        return failedFuture;
                    }
                    // The clipboard is pasted relative to the same reference that PhysicalArena
                    // uses to compute its absolute locations.
                    Location reference = match.getArena().getInstance().getReference().toLocation();

                    if (PhoenixDuels.getInstance().getWorldEdit().isAsyncAllowed()) {
                        return pasteAsync(clipboard, reference);
                    } else {
                        return pasteSync(clipboard, reference);
                    }
                })
                .exceptionally(ex -> {
                    // Throwing here keeps the result failed, wrapped in a RuntimeException,
                    // instead of turning the error into a normal completion.
                    Duels.getLogger().error("Failed to paste clipboard", ex);
                    throw new RuntimeException("Clipboard paste failed", ex);
                });
    }

    /**
     * Paste errors are logged here and fail the returned future.
     */
    private CompletableFuture<Void> pasteSync(WorldEditClipboard clipboard, Location reference) {
        try {
            PhoenixDuels.getInstance().getWorldEdit().pasteClipboard(clipboard, reference);
        } catch (Exception e) {
            Duels.getLogger().error("Failed to paste clipboard", e);
            CompletableFuture<Void> failedFuture = new CompletableFuture<>();
            failedFuture.completeExceptionally(e);
            return failedFuture;
        }
        return CompletableFuture.completedFuture(null);
    }

    private CompletableFuture<Void> pasteAsync(WorldEditClipboard clipboard, Location reference) {
        CompletableFuture<Void> future = new CompletableFuture<>();

        // The paste runs off the main thread, and success is handed back to the main thread
        // through runSync.
        Utilities.getAsyncService().execute(() -> {
            try {
                PhoenixDuels.getInstance().getWorldEdit().pasteClipboard(clipboard, reference);
                Duels.getScheduler().runSync(() -> {
                    if (!future.isDone()) {
                        future.complete(null);
                    }
                });
                // The 30-second timer starts only after the paste call returns, and it fails the
                // future only if the runSync completion has not happened by then; the isDone
                // checks let whichever result comes first stand.
                Utilities.getSchedulerService().schedule(() -> {
                    if (!future.isDone()) {
                        Duels.getLogger().warn("Clipboard paste future timed out after 30 seconds");
                        future.completeExceptionally(
                                new TimeoutException("Clipboard paste operation timed out"));
                    }
                }, 30, TimeUnit.SECONDS);
            } catch (Exception e) {
                Duels.getLogger().error("Failed to paste clipboard", e);
                // This check keeps a result already set by the runSync task or the timer from
                // being overwritten.
                if (!future.isDone()) {
                    future.completeExceptionally(e);
                }
            }
        });

        return future;
    }
}
