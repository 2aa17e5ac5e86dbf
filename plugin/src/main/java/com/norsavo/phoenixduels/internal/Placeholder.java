/*
 * Registers value resolvers per source class and key, and builds per-source contexts that replace
 * %key% tokens in templates through Translations.r. Every key is trimmed and lowercased, so "Kills
 * " and "kills" are the same key. A context's explicit values come first and override a resolver
 * with the same key. Resolvers come from every registered class the source is an instance of, so
 * registrations on a superclass or interface also apply to subclasses.
 */
package com.norsavo.phoenixduels.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Lightweight, type-safe placeholder system.
 */
public final class Placeholder {

    /**
     * Outer map keyed by source type, inner map by normalized key; registering the same type and
     * key again replaces the earlier resolver.
     */
    private static final Map<Class<?>, Map<String, Resolver<?>>> REGISTRY = new ConcurrentHashMap<>();

    private Placeholder() {
    }

    public static <T> void register(Class<T> type, String key, Resolver<T> resolver) {
        String checkedKey = normalizeKey(key);
        REGISTRY.computeIfAbsent(type, ignored -> new ConcurrentHashMap<>()).put(checkedKey, resolver);
    }

    public static void unregister(Class<?> type, String key) {
        Map<String, Resolver<?>> resolvers = REGISTRY.get(type);
        if (resolvers == null) {
            return;
        }
        // Does nothing if the type was never registered.
        resolvers.remove(normalizeKey(key));
    }

    public static <T> Context<T> context(T source) {
        return new Context<>(source);
    }

    @FunctionalInterface
    public interface Resolver<T> {
        Object resolve(T source, Context<T> context);
    }

    public static final class Context<T> {

        private final T source;
        private final Map<String, Object> values = new LinkedHashMap<>();

        private Context(T source) {
            this.source = source;
        }

        public Context<T> with(String key, Object value) {
            // A repeated key overwrites its value but keeps its first insertion position in the
            // LinkedHashMap.
            this.values.put(normalizeKey(key), value);
            return this;
        }

        public String parse(String template) {
            if (template == null) return null;
            // A null template yields null; the list overload returns an empty list instead.
            return Translations.r(template, this.replacementValues());
        }

        /** Parses a list once, keeping %token% substitution in one Translations call. */
        public List<String> parse(List<String> templates) {
            if (templates == null) return Collections.emptyList();
            return Translations.r(templates, this.replacementValues());
        }

        /**
         * Builds a flat array of token, value pairs; with("name","Bob") plus a resolver for
         * "kills" that returns 5 gives ["%name%","Bob","%kills%","5"]. Collections pass through as
         * they are, other values are stringified and null becomes "".
         */
        private Object[] replacementValues() {
            List<Object> replacements = new ArrayList<>();
            for (Map.Entry<String, Object> valueEntry : this.values.entrySet()) {
                replacements.add(token(valueEntry.getKey()));
                Object val = valueEntry.getValue();
                replacements.add(val instanceof Collection<?> ? val : stringify(val));
            }
            for (Map.Entry<String, Resolver<?>> entry : resolversForSource(this.source).entrySet()) {
                if (this.values.containsKey(entry.getKey())) {
                    continue;
                }
                replacements.add(token(entry.getKey()));
                // Resolvers run again on every parse; their results aren't cached.
                replacements.add(Placeholder.resolve(entry.getValue(), this.source, this));
            }
            return replacements.toArray(new Object[0]);
        }

        public org.bukkit.entity.Player viewer() {
            return this.get("viewer", org.bukkit.entity.Player.class);
        }

        public <V> V get(String key, Class<V> type) {
            Object value = this.values.get(normalizeKey(key));
            // A missing key or a value of the wrong type yields null rather than an exception.
            if (value == null || !type.isInstance(value)) {
                return null;
            }
            return type.cast(value);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Object resolve(Resolver<?> resolver, T source, Context<T> context) {
        Object val = ((Resolver<T>) resolver).resolve(source, context);
        return val instanceof Collection<?> ? val : stringify(val);
    }

    private static Map<String, Resolver<?>> resolversForSource(Object source) {
        Map<String, Resolver<?>> output = new LinkedHashMap<>();
        if (source == null) {
            return output;
        }
        for (Map.Entry<Class<?>, Map<String, Resolver<?>>> entry : REGISTRY.entrySet()) {
            // If several matching classes register the same key, the later putAll wins, and the
            // order comes from ConcurrentHashMap iteration, which is undefined.
            if (entry.getKey().isInstance(source)) {
                output.putAll(entry.getValue());
            }
        }
        return output;
    }

    private static String stringify(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static String normalizeKey(String key) {
        // A null key becomes "".
        return key == null ? "" : key.trim().toLowerCase();
    }

    private static String token(String key) {
        return "%" + normalizeKey(key) + "%";
    }
}
