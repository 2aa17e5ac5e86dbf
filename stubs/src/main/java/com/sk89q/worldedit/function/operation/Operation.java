// Stand-in for WorldEdit 7's com.sk89q.worldedit.function.operation.Operation: work done in steps.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

public interface Operation {

    /** Does the next step; returns the operation that continues the work, or null when done. */
    Operation resume() throws WorldEditException;
}
