/*
 * Holds the state of one command invocation: manager, command, label, issuer, the matched node,
 * raw arguments, raw parameter text and computed parameter values. Lombok supplies the getters and
 * setters. The two map getters are written out by hand so that they return read-only views, while
 * the setters still replace the maps.
 */
package com.norsavo.phoenixduels.sdk.core.commands.contexts;

import com.norsavo.phoenixduels.sdk.api.internal.Actor;
import com.norsavo.phoenixduels.sdk.api.plugin.commands.contexts.InvocationContext;
import com.norsavo.phoenixduels.sdk.core.commands.CommandNode;
import com.norsavo.phoenixduels.sdk.core.commands.PluginCommand;
import com.norsavo.phoenixduels.sdk.core.commands.PluginCommandManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.jetbrains.annotations.Nullable;

@Getter
@Setter
public class NodeInvocationContext implements InvocationContext {

    private PluginCommandManager manager;
    private PluginCommand command;
    private String label;
    private Actor issuer;
    private CommandNode node;
    private List<String> arguments;
    private Map<String, String> parametersInput;
    private Map<String, Object> computedParameters;

    public NodeInvocationContext(PluginCommandManager manager, PluginCommand command, String label, Actor issuer,
                                 CommandNode node, List<String> arguments, Map<String, String> parametersInput,
                                 Map<String, Object> computedParameters) {
        this.manager = manager;
        this.command = command;
        this.label = label;
        this.node = node;
        this.issuer = issuer;
        this.arguments = arguments;
        this.parametersInput = parametersInput;
        this.computedParameters = computedParameters;
    }

    /**
     * A missing key throws IllegalArgumentException, and a key mapped to null returns null. A
     * value of another type throws ClassCastException instead of returning null.
     */
    @Nullable
    public <T> T getComputedParameter(String parameter, Class<T> clazz) {
        if(!computedParameters.containsKey(parameter)) {
            throw new IllegalArgumentException("Parameter not found: " + parameter);
        }

        Object value = computedParameters.get(parameter);
        if(value == null) {
            return null;
        }
        if(!clazz.isInstance(value)) {
            throw new ClassCastException("Parameter " + parameter + " is not of type " + clazz.getName());
        }
        return clazz.cast(value);
    }

    @Nullable
    public String getParameterInput(String parameter) {
        if(!parametersInput.containsKey(parameter)) {
            throw new IllegalArgumentException("Parameter not found: " + parameter);
        }
        return parametersInput.get(parameter);
    }

    public boolean containsParameterInput(String parameter) {
        // True whenever the key is present, even when its input is empty; for an absent key
        // getOrDefault gives "", so the result is false.
        return parametersInput.containsKey(parameter) || !parametersInput.getOrDefault(parameter, "").isEmpty();
    }

    public Map<String, String> getParametersInput() {
        // A read-only view, so later changes to the underlying map still show through it.
        return Collections.unmodifiableMap(parametersInput);
    }

    public Map<String, Object> getComputedParameters() {
        return Collections.unmodifiableMap(computedParameters);
    }

}
