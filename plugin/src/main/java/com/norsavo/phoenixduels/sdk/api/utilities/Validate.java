package com.norsavo.phoenixduels.sdk.api.utilities;

/**
 * Argument checks.
 */
public final class Validate {

    private Validate() {
    }

    /** Throws an IllegalArgumentException with the message when the expression is false. */
    public static void isTrue(boolean expression, String message) {
        if (!expression) throw new IllegalArgumentException(message);
    }
}
