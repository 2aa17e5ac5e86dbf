/*
 * Bridges PhoenixPack into the hook registry. While loaded, it listens for PhoenixPack being
 * enabled or disabled and holds a PhoenixPackContent only while that plugin is up, so every lookup
 * and text call falls back to null, an empty list or the unchanged text when detached. load()
 * registers the listener and attaches at once if PhoenixPack is already enabled, because that
 * enable event has already passed. unload() unregisters the listener and drops the content.
 */
package com.norsavo.phoenixduels.sdk.hooks.phoenixpack;

import com.norsavo.phoenixduels.sdk.platforms.server.hooks.NamespacedItemHook;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.TextHook;

import java.util.Collection;
import java.util.Collections;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Exposes PhoenixPack items, blocks and glyphs through the hook pipeline.
 *
 * <p>The content bridge is attached when PhoenixPack is enabled and dropped when it is
 * disabled.
 */
public class PhoenixPackHook extends ServerHook implements NamespacedItemHook, TextHook, Listener {

    static final String PLUGIN = "PhoenixPack";

    /**
     * Volatile because event handlers replace it while lookups read it; each reader copies it into
     * a local once, so a disable between the null check and the call cannot cause a
     * NullPointerException.
     */
    private volatile @Nullable PhoenixPackContent content;
    /**
     * Guards unload() so the listener is unregistered only once, even when unload runs twice or
     * before load.
     */
    private boolean listening;

    protected PhoenixPackHook() {
    }

    @Override
    public void init() {

    }

    @Override
    public void load() {
        getHookRegistry().getPlugin().getEventBus().registerListener(this);
        listening = true;

        if (Bukkit.getPluginManager().isPluginEnabled(PLUGIN)) {
            attach();
        }
    }

    @Override
    public void unload() {
        if (listening) {
            getHookRegistry().getPlugin().getEventBus().unregisterListener(this);
            listening = false;
        }

        content = null;
    }

    @Override
    public void reload() {
        unload();
        load();
    }

    /**
     * MONITOR priority runs after listeners of every other priority, so attaching happens once the
     * enable has been handled elsewhere.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPluginEnable(PluginEnableEvent event) {
        if (PLUGIN.equals(event.getPlugin().getName())) {
            attach();
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPluginDisable(PluginDisableEvent event) {
        if (PLUGIN.equals(event.getPlugin().getName())) {
            content = null;
        }
    }

    private void attach() {
        try {
            // Each attach, including repeated enable events, replaces the content with a new
            // instance.
            content = new PhoenixPackContent();
        } catch (LinkageError failure) {
            // PhoenixPack's API could not be linked: stay detached and only log it.
            content = null;
            getHookRegistry().getPlugin().getLogger().warn(
                    PLUGIN + " is enabled but its API could not be loaded; phoenixpack items and glyphs are unavailable",
                    failure
            );
        }
    }

    @Override
    public String getNamespace() {
        return "phoenixpack";
    }

    @Override
    public @Nullable ItemStack getItemFromId(String id) {
        PhoenixPackContent content = this.content;
        return content == null ? null : content.item(id);
    }

    @Override
    public @Nullable String getIdFromItem(ItemStack item) {
        PhoenixPackContent content = this.content;
        // Null stacks and stacks without item meta are skipped before PhoenixPack is asked.
        if (content == null || item == null || !item.hasItemMeta()) {
            return null;
        }
        return content.id(item);
    }

    @Override
    public Collection<String> getIds() {
        PhoenixPackContent content = this.content;
        return content == null ? Collections.emptyList() : content.ids();
    }

    @Override
    public @Nullable String getBlockStateFromId(String id) {
        PhoenixPackContent content = this.content;
        return content == null ? null : content.blockState(id);
    }

    @Override
    public String processText(String text) {
        PhoenixPackContent content = this.content;
        // Only text containing '<' is passed to the glyph formatter; "Hello", for example, comes
        // back unchanged without a pack lookup.
        if (content == null || text.indexOf('<') < 0) {
            return text;
        }
        return content.glyphs(text);
    }
}
