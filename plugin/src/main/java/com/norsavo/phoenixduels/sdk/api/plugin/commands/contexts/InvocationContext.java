package com.norsavo.phoenixduels.sdk.api.plugin.commands.contexts;

/**
 * The context of one command invocation.
 */
public interface InvocationContext {
}
