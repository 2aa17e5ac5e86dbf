/*
 * Offers a sound action page with three arguments in this order: Sound starting at
 * UI_BUTTON_CLICK, Volume at 1 and Pitch at 1. The parent page and the action type go unchanged to
 * ActionBuilderLayout.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;

/**
 * Builds a sound: sound, volume and pitch.
 */
public class SoundActionBuilderLayout extends ActionBuilderLayout {

    public SoundActionBuilderLayout(ContainerLayout parent, ActionType type) {
        super(parent, type);
        argument("Sound", "UI_BUTTON_CLICK");
        argument("Volume", "1");
        argument("Pitch", "1");
    }
}
