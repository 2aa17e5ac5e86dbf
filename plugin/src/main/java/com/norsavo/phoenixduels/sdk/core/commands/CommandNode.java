package com.norsavo.phoenixduels.sdk.core.commands;

/**
 * A node of a command tree, as an invocation context refers to it.
 */
public interface CommandNode {
}
