/*
 * Maps click types to handlers and keeps a parallel list of hint actions, which buildLore passes
 * with the lore to ClickActionsFacade when hints are shown. onClick first tests the lock predicate
 * against the view: a locked component runs only its locked handler, and an unlocked one runs
 * whatever handlerFor finds for the Bukkit click. The overridden builder setters only narrow the
 * return type so chains can keep calling the click methods.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * A component that answers clicks: one handler per click type, each shown as a hint line in the
 * lore. A shift click without its own handler goes to the plain click's handler.
 */
public abstract class ClickableComponent<T> extends DisplayableComponent {

    /**
     * handlerFor returns the first entry whose type matches, in insertion order, so when several
     * types match one click the earliest registered wins; replacing a handler keeps its position.
     */
    private final Map<ClickAction.ClickType, Consumer<ClickViewContext>> handlers = new LinkedHashMap<>();
    /**
     * Holds at most one hint per click type, kept so by replaceDisplayAction.
     */
    private final List<ClickAction> displayActions = new ArrayList<>();
    private boolean showClickActions = true;
    private Consumer<ClickViewContext> lockedHandler;

    protected ClickableComponent(SlotCompound slot, ComponentData data) {
        super(slot, data);
    }

    /**
     * Sets the handler of the action's click type, replacing the one before and its hint.
     */
    public ClickableComponent<T> setClickAction(ClickAction action, Consumer<ClickViewContext> handler) {
        // put replaces any handler already stored for this click type.
        handlers.put(action.getType(), handler);
        replaceDisplayAction(action);
        return this;
    }

    /**
     * Shows this hint instead of the one for the same click type (added when there is none).
     */
    public ClickableComponent<T> replaceDisplayAction(ClickAction action) {
        // Replacing in place keeps an existing hint's position in the lore.
        for (int i = 0; i < displayActions.size(); i++) {
            if (displayActions.get(i).getType() == action.getType()) {
                displayActions.set(i, action);
                return this;
            }
        }
        displayActions.add(action);
        return this;
    }

    /**
     * Sets what a click does while the component is locked; without it, such a click does nothing.
     */
    public ClickableComponent<T> setLockedClick(Consumer<ClickViewContext> handler) {
        this.lockedHandler = handler;
        return this;
    }

    public ClickableComponent<T> setShowClickActions(boolean showClickActions) {
        this.showClickActions = showClickActions;
        return this;
    }

    public List<ClickAction> getDisplayActions() {
        return displayActions;
    }

    @Override
    public void onClick(ClickViewContext context) {
        // The lock is checked before any handler, so a locked component never runs its normal
        // handlers.
        if (isLockedIn(context.getContainerView())) {
            if (lockedHandler != null) lockedHandler.accept(context);
            return;
        }
        // A click type with no handler and no shift fallback does nothing.
        Consumer<ClickViewContext> handler = handlerFor(context.getClick());
        if (handler != null) handler.accept(context);
    }

    private Consumer<ClickViewContext> handlerFor(org.bukkit.event.inventory.ClickType click) {
        for (Map.Entry<ClickAction.ClickType, Consumer<ClickViewContext>> entry : handlers.entrySet())
            if (entry.getKey().matches(click)) return entry.getValue();
        // Example: with only a LEFT handler, SHIFT_LEFT ends up at the LEFT handler; a handler
        // registered for SHIFT_LEFT itself is found first by the loop. The recursion ends because
        // LEFT and RIGHT do not recurse.
        if (click == org.bukkit.event.inventory.ClickType.SHIFT_LEFT) return handlerFor(org.bukkit.event.inventory.ClickType.LEFT);
        if (click == org.bukkit.event.inventory.ClickType.SHIFT_RIGHT) return handlerFor(org.bukkit.event.inventory.ClickType.RIGHT);
        return null;
    }

    @Override
    protected List<String> buildLore(ContainerView view) {
        List<String> lore = super.buildLore(view);
        // The layout is passed with the hints; when showClickActions is false, the parent's lore
        // is returned unchanged.
        return showClickActions ? ClickActionsFacade.applyActions(getContainerLayout(), lore, displayActions) : lore;
    }

    @Override
    public ClickableComponent<T> setFixedPosition(boolean fixedPosition) {
        // Returns this typed as ClickableComponent so a chain can go on to setClickAction.
        super.setFixedPosition(fixedPosition);
        return this;
    }

    @Override
    public ClickableComponent<T> addWarning(BooleanSupplier condition, String message) {
        super.addWarning(condition, message);
        return this;
    }

    @Override
    public ClickableComponent<T> addWarning(BooleanSupplier condition, Translatable message) {
        super.addWarning(condition, message);
        return this;
    }

    @Override
    public ClickableComponent<T> addWarning(Translatable message) {
        super.addWarning(message);
        return this;
    }

    @Override
    public ClickableComponent<T> addError(BooleanSupplier condition, Translatable message) {
        super.addError(condition, message);
        return this;
    }

    @Override
    public ClickableComponent<T> addError(Translatable message) {
        super.addError(message);
        return this;
    }

    @Override
    public ClickableComponent<T> setLocked(Predicate<ContainerView> lock) {
        super.setLocked(lock);
        return this;
    }
}
