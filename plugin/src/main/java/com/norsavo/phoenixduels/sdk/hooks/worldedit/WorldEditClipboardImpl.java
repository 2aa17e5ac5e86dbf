/*
 * Wraps a WorldEdit Clipboard behind WorldEditClipboard, converting between Bukkit Vector and
 * WorldEdit BlockVector3 on every call. Only this package can build one or unwrap it, which
 * WorldEditHookImpl does when writing and pasting.
 */
package com.norsavo.phoenixduels.sdk.hooks.worldedit;

import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;

import org.bukkit.util.Vector;

final class WorldEditClipboardImpl implements WorldEditClipboard {
    private final Clipboard clipboard;

    WorldEditClipboardImpl(Clipboard clipboard) {
        this.clipboard = clipboard;
    }

    @Override
    public void setOrigin(Vector origin) {
        // BlockVector3.at floors doubles to block coordinates, so (1.7, 64.0, -0.5) becomes (1,
        // 64, -1).
        clipboard.setOrigin(BlockVector3.at(origin.getX(), origin.getY(), origin.getZ()));
    }

    @Override
    public Vector getDimensions() {
        BlockVector3 dimensions = clipboard.getDimensions();
        return new Vector(dimensions.getX(), dimensions.getY(), dimensions.getZ());
    }

    @Override
    public Vector getOrigin() {
        BlockVector3 origin = clipboard.getOrigin();
        return new Vector(origin.getX(), origin.getY(), origin.getZ());
    }

    Clipboard unwrap() {
        return clipboard;
    }
}
