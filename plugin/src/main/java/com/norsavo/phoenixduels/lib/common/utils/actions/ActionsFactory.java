/*
 * Maps type names to ActionTypes and turns text of the form "[NAME] arg1;arg2" into Action objects
 * and back. Every factory starts with DELAY registered. builder() works on a clone, so types added
 * through it do not reach this factory.
 */
package com.norsavo.phoenixduels.lib.common.utils.actions;

import com.norsavo.phoenixduels.lib.common.utils.actions.internal.DelayAction;
import com.norsavo.phoenixduels.lib.common.utils.actions.internal.EmptyAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionsFactory implements Cloneable {

    private final Map<String, ActionType> registeredTypes = new HashMap<>();

    public ActionsFactory(Map<String, ActionType> registeredTypes) {
        registerAction("DELAY", DelayAction::new);

        // Added after DELAY, so a DELAY entry in the given map replaces the built-in one.
        this.registeredTypes.putAll(registeredTypes);
    }

    public ActionsFactory() {
        registerAction("DELAY", DelayAction::new);
    }

    public ActionType registerAction(String name, ActionTypeBuilder builder) {
        ActionType type;
        // put replaces any type already registered under the same name.
        registeredTypes.put(name, type = new ActionType(name) {
            @Override
            public Action createAction(String[] arguments) {
                return builder.createAction(arguments);
            }
        });
        return type;
    }

    public void unregisterAction(String name) {
        registeredTypes.remove(name);
    }

    public Action unserialize(String format) {
        int firstBracket = format.indexOf('[');
        int secondBracket = format.indexOf(']');

        if(firstBracket != -1 && secondBracket != -1) {
            // Arguments start after "] " when the space follows, else right after "]". Example:
            // "[Send Message] hello; world" gives action SEND_MESSAGE and, after trimming, the
            // arguments hello and world.
            String rawArguments = secondBracket == format.indexOf("] ") ? format.substring(secondBracket + 2) : format.substring(secondBracket + 1);
            String rawAction = format.substring(firstBracket + 1, secondBracket).replace(" ", "_").toUpperCase();
            // With no text after the bracket, split yields one empty argument rather than none.
            String[] arguments = rawArguments.split(";");

            for(int i = 0; i < arguments.length; i++) {
                arguments[i] = arguments[i].trim();
            }

            // Lookup uses the upper-cased name, so only names registered in upper case can be
            // parsed here.
            ActionType action = registeredTypes.get(rawAction.toUpperCase());
            if(action != null) {
                return action.createAction(arguments);
            }
            throw new IllegalArgumentException("ActionType not implemented: " + rawAction);
        }else {
            // Text without both brackets becomes an action that does nothing.
            return new EmptyAction();
        }
    }

    public String serialize(Action executor) {
        // Writes the same form that unserialize reads, joining arguments with ";".
        return "[" + executor.getName() + "] " + String.join(";", executor.getArguments());
    }

    public List<String> getRegisteredTypesName() {
        return Collections.unmodifiableList(new ArrayList<>(registeredTypes.keySet()));
    }

    public List<ActionType> getRegisteredTypes() {
        return Collections.unmodifiableList(new ArrayList<>(registeredTypes.values()));
    }

    public ActionType getTypeByNameOrNull(String name) {
        return registeredTypes.get(name);
    }

    public ActionsFactoryBuilder builder() {
        return new ActionsFactoryBuilder(this.clone());
    }

    @Override
    public ActionsFactory clone() {
        // Copies the map entries into a new factory, so later registrations on either side stay
        // separate.
        return new ActionsFactory(registeredTypes);
    }

    public interface ActionTypeBuilder {

        Action createAction(String[] arguments);
    }
}
