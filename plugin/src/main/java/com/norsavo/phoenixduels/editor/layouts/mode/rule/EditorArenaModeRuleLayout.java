/*
 * Builds the settings page for one rule of a mode from components the rule itself supplies, and
 * persists the mode after each value change made through them. onPrepare asks the rule for its
 * components, wraps the change callback of each editable one so that the original callback runs
 * before save, and adds every component to the view. save registers the mode if it is not
 * registered yet and otherwise saves it, reporting errors to the viewer.
 */
package com.norsavo.phoenixduels.editor.layouts.mode.rule;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.rule.Rule;

import java.util.List;
import java.util.function.Consumer;

public class EditorArenaModeRuleLayout extends EditorFacade.EditorLayout {

    private final Mode mode;
    private final Rule rule;

    public EditorArenaModeRuleLayout(Mode mode,
                                     Rule rule,
                                     EditorFacade.EditorLayout parent) {
        super(String.format("Editor > Edit %s Mode", mode.getIdentifier()), parent);
        this.mode = mode;
        this.rule = rule;
    }

    /**
     * Lets a subclass pass its own title; this constructor stores no mode.
     */
    protected EditorArenaModeRuleLayout(String defaultTitle,
                                     Rule rule,
                                     EditorFacade.EditorLayout parent) {
        super(defaultTitle, parent);
        this.mode = null;
        this.rule = rule;
    }

    @Override
    public void onPrepare(ContainerView view) {
        List<? extends DisplayableComponent> components;
        try {
            components = this.rule.prepareEditorComponents(this, view);
            for (DisplayableComponent component : components) {
                if (component instanceof EditableObject) {
                    EditableObject wrappedComponent = (EditableObject) component;
                    // Keeps the component's existing callback so the wrapper can still run it.
                    Consumer consumer = wrappedComponent.getOnValueChange();
                    // Persist the mode after every value change
                    wrappedComponent.setOnValueChange(o -> {
                        // The original callback runs first, so the rule holds the new value before
                        // the mode is written.
                        consumer.accept(o);
                        this.save(view);
                    });
                }
                addComponent(view, component);
            }
        } catch (IllegalStateException e) {
            // A rule that cannot build its components surfaces as an IllegalStateException whose
            // message names the rule key.
            throw new IllegalStateException("Layout not defined for rule \"" + this.rule.getKey() + "\"");
        }
    }

    public void save(ContainerView view) {
        try {
            ModesManager manager = Duels.getModesManager();
            if(!this.mode.isRegistered()) {
                manager.registerMode(this.mode, true);
            } else {
                manager.saveMode(this.mode);
            }
        } catch (Exception e) {
            Translations.error(view.getViewer(), e);
        }
    }
}
