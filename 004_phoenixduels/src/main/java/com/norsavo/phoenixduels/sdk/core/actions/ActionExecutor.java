package com.norsavo.phoenixduels.sdk.core.actions;

import com.norsavo.phoenixduels.sdk.api.internal.Actor;
import com.norsavo.phoenixduels.sdk.api.plugin.Plugin;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Groups the action, plugin and actor for one execution. The facade builds a new one for each
 * action it runs.
 */
@Getter
@AllArgsConstructor
public class ActionExecutor {

    private final Action action;
    private final Plugin plugin;
    private final Actor actor;
}
