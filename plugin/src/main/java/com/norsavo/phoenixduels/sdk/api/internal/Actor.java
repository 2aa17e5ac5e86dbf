package com.norsavo.phoenixduels.sdk.api.internal;

/**
 * Whoever an action or command runs for; it can be told messages.
 */
public interface Actor {

    void sendMessage(String message);
}
