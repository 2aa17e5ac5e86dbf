/*
 * Offers a message action page with one argument, Message, whose starting text holds an ampersand
 * code and a %player% placeholder. The parent page and the action type go unchanged to
 * ActionBuilderLayout.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.ActionBuilderLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;

/**
 * Builds a text sent to the player (or broadcast): the message.
 */
public class MessageActionBuilderLayout extends ActionBuilderLayout {

    public MessageActionBuilderLayout(ContainerLayout parent, ActionType type) {
        super(parent, type);
        argument("Message", "&aHello %player%!");
    }
}
