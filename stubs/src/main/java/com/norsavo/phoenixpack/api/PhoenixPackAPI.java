// Stand-in for the PhoenixPack plugin's API entry com.norsavo.phoenixpack.api.PhoenixPackAPI: the pack of the
// running PhoenixPack stand-in.
package com.norsavo.phoenixpack.api;

import com.norsavo.phoenixpack.PhoenixPackPlugin;

import java.util.Optional;

public final class PhoenixPackAPI {

    private PhoenixPackAPI() {
    }

    /** Empty while PhoenixPack is not enabled. */
    public static Optional<PhoenixPack> find() {
        return Optional.ofNullable(PhoenixPackPlugin.pack());
    }
}
