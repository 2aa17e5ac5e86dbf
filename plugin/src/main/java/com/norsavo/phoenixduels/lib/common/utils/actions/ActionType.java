/*
 * Names one kind of action and builds its Action objects from parsed arguments.
 */
package com.norsavo.phoenixduels.lib.common.utils.actions;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public abstract class ActionType {

    protected final String name;

    /**
     * With no arguments, unserialize passes an array holding one empty string.
     */
    public abstract Action createAction(String[] arguments);
}
