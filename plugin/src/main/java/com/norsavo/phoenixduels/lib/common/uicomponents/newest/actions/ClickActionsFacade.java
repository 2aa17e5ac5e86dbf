package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Appends click hints to a lore.
 */
public final class ClickActionsFacade {

    private ClickActionsFacade() {
    }

    /**
     * A new lore: the given lines, an empty line and one line per action; the lines alone when
     * there is no action. Labels are translated by the layout.
     */
    public static List<String> applyActions(ContainerLayout layout, List<String> lore, List<ClickAction> actions) {
        List<String> result = new ArrayList<>(lore);
        if (actions.isEmpty()) return result;
        result.add("");
        for (ClickAction action : actions) result.add(action.format(layout));
        return result;
    }

    public static List<String> applyActions(ContainerLayout layout, List<String> lore, ClickAction... actions) {
        return applyActions(layout, lore, Arrays.asList(actions));
    }
}
