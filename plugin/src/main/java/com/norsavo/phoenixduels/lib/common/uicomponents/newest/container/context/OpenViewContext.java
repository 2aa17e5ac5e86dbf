package com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.bukkit.entity.Player;

/**
 * Given to onOpen before a view is rendered: the title and type set here are written into the
 * view, and a cancelled open shows nothing.
 */
@Getter
@RequiredArgsConstructor
public class OpenViewContext {

    private final ContainerView containerView;
    @Setter
    private boolean cancelled;

    public Player getViewer() {
        return containerView.getViewer();
    }

    public void setContainerTitle(String title) {
        containerView.setContainerTitle(title);
    }

    public void setContainerType(ContainerType type) {
        containerView.setContainerType(type);
    }
}
