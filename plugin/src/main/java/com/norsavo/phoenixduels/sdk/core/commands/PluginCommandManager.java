package com.norsavo.phoenixduels.sdk.core.commands;

/**
 * The command manager of a plugin, as an invocation context refers to it.
 */
public interface PluginCommandManager {
}
