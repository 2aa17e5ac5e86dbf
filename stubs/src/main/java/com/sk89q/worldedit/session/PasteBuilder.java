// Stand-in for WorldEdit 7's com.sk89q.worldedit.session.PasteBuilder: a paste puts the clipboard's origin at the
// target position.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;

public class PasteBuilder {
    private final Clipboard clipboard;
    private final Extent targetExtent;
    private BlockVector3 to = BlockVector3.at(0, 0, 0);
    /**
     * Entities are left out unless copyEntities(true) is called; WorldEdit's PasteBuilder copies
     * them by default.
     */
    private boolean copyEntities;
    private boolean copyBiomes;

    PasteBuilder(ClipboardHolder holder, Extent targetExtent) {
        this.clipboard = holder.getClipboard();
        this.targetExtent = targetExtent;
    }

    public PasteBuilder to(BlockVector3 to) {
        this.to = to;
        return this;
    }

    public PasteBuilder copyEntities(boolean copyEntities) {
        this.copyEntities = copyEntities;
        return this;
    }

    public PasteBuilder copyBiomes(boolean copyBiomes) {
        this.copyBiomes = copyBiomes;
        return this;
    }

    public Operation build() {
        ForwardExtentCopy copy = new ForwardExtentCopy(clipboard, clipboard.getRegion(), clipboard.getOrigin(), targetExtent, to);
        copy.setCopyingEntities(copyEntities);
        copy.setCopyingBiomes(copyBiomes);
        return copy;
    }
}
