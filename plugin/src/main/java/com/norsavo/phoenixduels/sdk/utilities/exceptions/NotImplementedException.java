package com.norsavo.phoenixduels.sdk.utilities.exceptions;

/**
 * Thrown by a member that an implementation does not offer.
 */
public class NotImplementedException extends RuntimeException {

    public NotImplementedException() {
        super("Not implemented");
    }
}
