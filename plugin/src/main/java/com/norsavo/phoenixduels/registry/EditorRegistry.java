package com.norsavo.phoenixduels.registry;

import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Key;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Editor pages contributed by add-ons and the premium module, looked up by key. The core editor
 * links to them without knowing their classes; an unknown key gives null, so the caller can lock
 * its button or show a placeholder.
 */
public final class EditorRegistry {

    private static final Map<Key, Function<EditorFacade.EditorLayout, EditorFacade.EditorLayout>> EDITORS = new ConcurrentHashMap<>();

    private EditorRegistry() {
    }

    /**
     * The factory gets the page the new one returns to. Registering a key again replaces the
     * earlier factory.
     */
    public static void register(Key key, Function<EditorFacade.EditorLayout, EditorFacade.EditorLayout> factory) {
        EDITORS.put(key, factory);
    }

    public static void unregister(Key key) {
        EDITORS.remove(key);
    }

    /**
     * A new page for the key, with parent as its way back, or null when nothing registered it.
     */
    public static EditorFacade.EditorLayout get(Key key, EditorFacade.EditorLayout parent) {
        Function<EditorFacade.EditorLayout, EditorFacade.EditorLayout> factory = EDITORS.get(key);
        return factory == null ? null : factory.apply(parent);
    }
}
