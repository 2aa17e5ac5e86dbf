/*
 * Offers a delay action page with one argument, labelled Seconds and starting at the text "1". The
 * parent page and the action type go unchanged to ActionBuilderLayout.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;

/**
 * Builds a delay: the seconds the following actions wait.
 */
public class DelayActionBuilderLayout extends ActionBuilderLayout {

    public DelayActionBuilderLayout(ContainerLayout parent, ActionType type) {
        super(parent, type);
        argument("Seconds", "1");
    }
}
