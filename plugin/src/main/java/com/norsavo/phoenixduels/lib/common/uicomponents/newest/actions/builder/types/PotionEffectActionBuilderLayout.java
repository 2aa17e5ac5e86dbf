/*
 * Offers a potion effect action page with three arguments in this order: Effect starting at SPEED,
 * Duration at 200 and Amplifier at 0. The parent page and the action type go unchanged to
 * ActionBuilderLayout.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;

/**
 * Builds a potion effect: effect, duration in ticks and amplifier.
 */
public class PotionEffectActionBuilderLayout extends ActionBuilderLayout {

    public PotionEffectActionBuilderLayout(ContainerLayout parent, ActionType type) {
        super(parent, type);
        argument("Effect", "SPEED");
        argument("Duration", "200");
        argument("Amplifier", "0");
    }
}
