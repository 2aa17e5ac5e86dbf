package com.norsavo.phoenixduels.managers.maps.schematic;

import java.util.concurrent.CompletableFuture;

/**
 * Restores one arena to its stored template.
 */
public interface ArenaSchematic {

    /**
     * Completes once the arena blocks are back in place.
     */
    CompletableFuture<Void> paste();
}
