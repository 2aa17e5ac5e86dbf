package com.norsavo.phoenixduels.sdk.core.commands;

/**
 * A command of a plugin, as an invocation context refers to it.
 */
public interface PluginCommand {
}
