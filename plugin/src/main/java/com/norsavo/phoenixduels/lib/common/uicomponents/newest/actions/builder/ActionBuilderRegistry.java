package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionType;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * The pages that build one action of each type ("[SOUND] UI_BUTTON_CLICK;1;1"). A builder page
 * is opened in the view of the page that asked for it and opens that page again with the
 * serialized action in the view's metadata under RESULT_KEY. Instant types take no arguments and
 * have no page.
 */
public class ActionBuilderRegistry {

    public static final String RESULT_KEY = "action-builder.result";

    private final ActionsFactory factory;
    private final Map<String, BiFunction<ContainerLayout, ActionType, ? extends ContainerLayout>> builders = new LinkedHashMap<>();
    private final Set<String> instant = new LinkedHashSet<>();

    public ActionBuilderRegistry(ActionsFactory factory) {
        this.factory = factory;
    }

    public void register(String actionName, BiFunction<ContainerLayout, ActionType, ? extends ContainerLayout> builder) {
        builders.put(actionName, builder);
    }

    public void registerInstant(String actionName) {
        instant.add(actionName);
    }

    public boolean isInstant(String actionName) {
        return instant.contains(actionName);
    }

    /** Every type that can be built, page or instant, in registration order. */
    public List<String> getActionNames() {
        List<String> names = new ArrayList<>(builders.keySet());
        names.addAll(instant);
        return names;
    }

    /**
     * The page building an action of that type, with the parent to return to; null for instant
     * and unknown types.
     */
    public ContainerLayout createBuilder(String actionName, ContainerLayout parent) {
        BiFunction<ContainerLayout, ActionType, ? extends ContainerLayout> builder = builders.get(actionName);
        ActionType type = factory.getTypeByNameOrNull(actionName);
        return builder == null || type == null ? null : builder.apply(parent, type);
    }
}
