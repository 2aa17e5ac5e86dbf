package com.norsavo.phoenixduels.lib.common.utils.actions;

import com.norsavo.phoenixduels.sdk.api.plugin.Plugin;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.entity.Player;

/**
 * Groups the action, plugin and player for one execution. The facade builds a new one for each
 * action it runs.
 */
@Getter
@AllArgsConstructor
public class ActionExecutor {

    private final Action action;
    private final Plugin plugin;
    private final Player player;
}
