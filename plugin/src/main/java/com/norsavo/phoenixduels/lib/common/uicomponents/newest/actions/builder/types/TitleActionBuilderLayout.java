/*
 * Offers a title action page with five arguments in this order: Title and Subtitle starting at
 * ampersand-coded text, then Fade in 10, Stay 40 and Fade out 10. The parent page and the action
 * type go unchanged to ActionBuilderLayout.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;

/**
 * Builds a title: title, subtitle and the fade in, stay and fade out ticks.
 */
public class TitleActionBuilderLayout extends ActionBuilderLayout {

    public TitleActionBuilderLayout(ContainerLayout parent, ActionType type) {
        super(parent, type);
        argument("Title", "&aTitle");
        argument("Subtitle", "&7Subtitle");
        argument("Fade in", "10");
        argument("Stay", "40");
        argument("Fade out", "10");
    }
}
