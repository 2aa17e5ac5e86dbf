// Stand-in for WorldEdit 7's com.sk89q.worldedit.WorldEditException: a failed WorldEdit operation.
package com.sk89q.worldedit;

public abstract class WorldEditException extends Exception {

    protected WorldEditException(String message) {
        super(message);
    }
}
