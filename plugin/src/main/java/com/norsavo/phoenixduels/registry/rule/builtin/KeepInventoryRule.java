package com.norsavo.phoenixduels.registry.rule.builtin;

import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;

/**
 * Players keep their inventory when they die. It needs no listener: the mode reads it to decide
 * whether inventories are saved and dropped.
 */
public class KeepInventoryRule extends Rule {

    @Override
    public boolean isFFAAllowed() {
        return true;
    }

    @Override
    public Key getKey() {
        return Rules.KEEP_INVENTORY;
    }
}
