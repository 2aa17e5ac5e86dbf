/*
 * Answers questions about the running server by probing for classes, and caches the Folia answer
 * after the first check.
 */
package com.norsavo.phoenixduels.sdk.platforms.server.internal;

/**
 * Facts about the running server.
 */
public final class ServerUtilities {
    private static Boolean folia;

    private ServerUtilities() {
    }

    /** Whether the server runs Folia's regionised threading. */
    public static boolean isFoliaServer() {
        // Decided by whether this class can be loaded, and cached after the first call.
        if (folia == null) folia = isClassPresent("io.papermc.paper.threadedregions.RegionizedServer");
        return folia;
    }

    static boolean isClassPresent(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
