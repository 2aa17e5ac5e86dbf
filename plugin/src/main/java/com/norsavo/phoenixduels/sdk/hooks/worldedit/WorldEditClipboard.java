package com.norsavo.phoenixduels.sdk.hooks.worldedit;

import org.bukkit.util.Vector;

/**
 * API-safe clipboard. Exposes the operations callers actually perform without leaking the
 * WorldEdit {@code Clipboard} type.
 */
public interface WorldEditClipboard {
    /**
     * Positions are Bukkit vectors. The implementation converts them to and from block
     * coordinates.
     */
    void setOrigin(Vector origin);
    Vector getDimensions();
    Vector getOrigin();
}
