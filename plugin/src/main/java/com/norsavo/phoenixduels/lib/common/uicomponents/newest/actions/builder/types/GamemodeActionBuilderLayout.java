/*
 * Offers a game mode action page with a single argument, labelled Game mode and starting at the
 * text SURVIVAL. The parent page and the action type go unchanged to ActionBuilderLayout.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;

/**
 * Builds a game mode change.
 */
public class GamemodeActionBuilderLayout extends ActionBuilderLayout {

    public GamemodeActionBuilderLayout(ContainerLayout parent, ActionType type) {
        super(parent, type);
        argument("Game mode", "SURVIVAL");
    }
}
