package com.norsavo.phoenixduels.managers.maps.schematic;

/**
 * The backend that restores an arena after a match: a WorldEdit clipboard or the internal block
 * diff.
 */
public enum RegenEngine {
    WORLDEDIT,
    INTERNAL
}
