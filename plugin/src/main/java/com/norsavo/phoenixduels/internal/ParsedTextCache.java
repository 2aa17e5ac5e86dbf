package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.RichTextConverter;

import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

/**
 * Caches deserialized rich-text components for hot menu and item render paths.
 */
public final class ParsedTextCache {

    /**
     * The capacity is read through a supplier and clamped to 16..65536, so a configured 0 gives 16
     * and 100000 gives 65536.
     */
    private static final BoundedCache<String, Component> COMPONENTS = new BoundedCache<>(
            () -> Math.max(16, Math.min(65536, Duels.getConfiguration().getPerformanceTextCacheSize()))
    );

    private ParsedTextCache() {
    }

    /**
     * Returns the cached {@link Component} for {@code text}, deserializing it on first use.
     */
    public static Component component(String text) {
        return COMPONENTS.getOrCompute(text, RichTextConverter::deserialize);
    }

    public static Component component(String key, Supplier<String> resolver) {
        // Entries are cached by key, not by the resolved text. The resolver runs only on a miss,
        // so a changed text under the same key stays cached until clear().
        return COMPONENTS.getOrCompute(key, ignored -> RichTextConverter.deserialize(resolver.get()));
    }

    public static void clear() {
        COMPONENTS.clear();
    }
}
