package com.norsavo.phoenixduels.sdk.platforms.server.hooks;

/**
 * Post-processes text. Implementations should not throw; the registry isolates faults regardless.
 */
public interface TextHook {

    /** Returns the processed text; a null result leaves the input unchanged. */
    String processText(String text);
}
