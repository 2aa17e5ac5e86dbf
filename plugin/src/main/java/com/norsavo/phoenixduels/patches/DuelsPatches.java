package com.norsavo.phoenixduels.patches;

import com.norsavo.phoenixduels.PhoenixDuels;

/**
 * One-time fixes of the data folder, run before anything loads from it. This version has none to
 * apply: key renames inside a file are handled by the configurations' legacy paths.
 */
public class DuelsPatches {

    public DuelsPatches(PhoenixDuels plugin) {
    }

    /** Applies the patches of this version to the data folder; there are none. */
    public void load() {
    }
}
