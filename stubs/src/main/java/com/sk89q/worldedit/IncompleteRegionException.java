// Stand-in for WorldEdit 7's com.sk89q.worldedit.IncompleteRegionException: the selection lacks a corner.
package com.sk89q.worldedit;

public class IncompleteRegionException extends WorldEditException {

    public IncompleteRegionException() {
        super("Make a region selection first.");
    }
}
