package com.norsavo.phoenixduels.limbo;

/**
 * The edition the plugin runs as. PREMIUM only when the premium bootstrap class is in the jar.
 */
public enum Edition {
    LITE,
    PREMIUM
}
