package com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.bukkit.entity.Player;

/**
 * Given to onClose when the inventory of a view is closed, also when it is replaced by another.
 */
@Getter
@RequiredArgsConstructor
public class CloseViewContext {

    private final ContainerView containerView;

    public Player getViewer() {
        return containerView.getViewer();
    }
}
