/*
 * Collects hook providers, turns each usable provider into a hook, and manages those hooks'
 * enabled state and lookups. registerProvider gives each provider a back-reference to this
 * registry, registerHooks creates and initializes hooks into registeredHooks, and
 * loadHooks/unloadHooks change each hook's enabled flag through loadHook/unloadHook. Each change
 * of that flag rebuilds a volatile array of enabled text hooks, which processText reads without
 * locking. All lookups except getProvider skip hooks that are not enabled. Tasks queued with
 * onLoad run once, at the end of the next loadHooks call that finds them, so the expected order is
 * registering providers, registerHooks, then loadHooks.
 */
package com.norsavo.phoenixduels.sdk.platforms.server.registries;

import com.norsavo.phoenixduels.sdk.api.plugin.hooks.HookProvider;
import com.norsavo.phoenixduels.sdk.api.plugin.hooks.HookRegistry;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.AbstractHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.EnchantmentHook;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.NamespacedItemHook;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.TextHook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Server-platform {@link HookRegistry} implementation: registers each provider's hook, loads it, and resolves
 * namespaced items/enchantments/text hooks. A hook is registered only when its provider is available,
 * enabled and compatible.
 */
public class ServerHookRegistry implements HookRegistry {

    @Getter
    private final ServerPlugin plugin;
    @Getter
    private final Set<AbstractHookProvider> providers;
    @Getter
    private final Set<ServerHook> registeredHooks;
    @Getter
    private final List<Runnable> onLoadTasks;
    /**
     * Texts whose failure has already been logged, guarded by its own monitor and capped at 256
     * entries by logTextFailure.
     */
    private final Set<String> failedTexts = new HashSet<>();
    /**
     * Replaced as a whole and never changed in place, so a reader of this volatile field always
     * sees a complete array; starting empty makes processText return its input until a text hook
     * loads.
     */
    private volatile TextHook[] textHooks = new TextHook[0];

    public ServerHookRegistry(ServerPlugin plugin) {
        this.providers = new HashSet<>();
        this.registeredHooks = new HashSet<>();
        this.onLoadTasks = new ArrayList<>();
        this.plugin = plugin;
    }

    public void registerProviders(AbstractHookProvider... providers) {
        Arrays.stream(providers).forEach(this::registerProvider);
    }

    /**
     * A provider equal to one already in the set is not added again, but it still receives the
     * registry reference.
     */
    public void registerProvider(AbstractHookProvider provider) {
        provider.setRegistry(this);
        this.providers.add(provider);
    }

    /**
     * The checks run in the order available, enabled, compatible, and the first that fails picks
     * the message; only a missing provider can be silenced. Hooks are created but not loaded here,
     * and HashSet iteration does not follow registration order.
     */
    public void registerHooks() {
        for (AbstractHookProvider provider : providers) {
            if (!provider.isAvailable()) {
                if (!provider.isSilent()) {
                    Bukkit.getConsoleSender().sendMessage("§7" + provider.getName() + " is not installed. " + provider.getDescription());
                    if (!provider.getUrl().isEmpty())
                        Bukkit.getConsoleSender().sendMessage("§7-> See more at: " + provider.getUrl());
                }
            } else if (!provider.isEnabled()) {
                Bukkit.getConsoleSender().sendMessage("§7" + provider.getName() + " founded but didn't loaded correctly. (" + provider.getName() + " is disabled)");
            } else if (!provider.isCompatible()) {
                Bukkit.getConsoleSender().sendMessage("§7" + provider.getName() + " found but not supported! Make sure to upgrade.");
            } else {
                Bukkit.getConsoleSender().sendMessage("§7" + provider.getName() + " founded. Preparing hook...");
                try {
                    ServerHook hook = provider.createHook();
                    // initHook catches its own exceptions, so a hook whose initialize throws is
                    // still added below; only a failing createHook keeps a hook out.
                    initHook(hook);
                    registeredHooks.add(hook);
                } catch (Exception exception) {
                    this.plugin.getLogger().error("Error initializing hook " + provider.getName(), exception);
                }
            }
        }
    }

    private void initHook(ServerHook hook) {
        try {
            hook.unsafe().initialize(this);
        } catch (Exception exception) {
            this.plugin.getLogger().error("Error while initializing hook", exception);
        }
    }

    /**
     * Hooks are loaded before the queued tasks run, so tasks can see enabled hooks. Copying and
     * clearing the queue under its lock lets a task call onLoad again; such new tasks wait for the
     * next loadHooks. A failing task is logged and the rest still run.
     */
    public void loadHooks() {
        for (ServerHook hook : registeredHooks)
            loadHook(hook);

        List<Runnable> tasksToRun;
        synchronized (onLoadTasks) {
            if (onLoadTasks.isEmpty()) return;
            tasksToRun = new ArrayList<>(onLoadTasks);
            onLoadTasks.clear();
        }

        for (Runnable task : tasksToRun) {
            try {
                task.run();
            } catch (Exception exception) {
                this.plugin.getLogger().error("Error while executing onLoad task", exception);
            }
        }
    }

    public void unloadHooks() {
        for (ServerHook hook : registeredHooks)
            unloadHook(hook);
    }

    public void loadHook(ServerHook hook) {
        // Returning early for an enabled hook means calling loadHooks twice does not run load
        // twice.
        if (hook.isEnabled()) return;
        try {
            hook.load();
            hook.unsafe().setEnabled(true);
            refreshTextHooks();
        } catch (Exception exception) {
            this.plugin.getLogger().error("Error while loading hook", exception);
            // The enabled flag is set only after load returns, so if load itself throws,
            // unloadHook returns at its guard; it reaches unload only when a step after setEnabled
            // fails.
            unloadHook(hook);
        }
    }

    public void unloadHook(ServerHook hook) {
        if (!hook.isEnabled()) return;
        try {
            hook.unload();
        } catch (Exception exception) {
            this.plugin.getLogger().error("Error while unloading hook", exception);
        } finally {
            // In finally so the flag is cleared and the snapshot rebuilt even when unload throws.
            hook.unsafe().setEnabled(false);
            refreshTextHooks();
        }
    }

    /** Rebuilds the snapshot of enabled text hooks that processText reads without locking. */
    private void refreshTextHooks() {
        List<TextHook> hooks = new ArrayList<>();
        for (ServerHook hook : registeredHooks)
            if (hook instanceof TextHook textHook && hook.isEnabled())
                hooks.add(textHook);
        textHooks = hooks.toArray(new TextHook[0]);
    }

    /** Runs every enabled {@link TextHook}, chaining results; a failing hook is skipped, never fatal. */
    public String processText(String text) {
        // The field is read once, so a refresh running at the same time cannot swap arrays partway
        // through the loop.
        TextHook[] hooks = this.textHooks;
        if (hooks.length == 0 || text == null || text.isEmpty()) return text;
        String result = text;
        // Each hook gets the previous hook's output: if A returns null and B returns "x", B
        // receives the original text and the result is "x".
        for (TextHook hook : hooks) {
            try {
                String processed = hook.processText(result);
                if (processed != null) result = processed;
            } catch (RuntimeException | LinkageError exception) {
                logTextFailure(hook, result, exception);
            }
        }
        return result;
    }

    /** Logs a fault once per input text; the set of seen texts is cleared when it grows too large. */
    private void logTextFailure(TextHook hook, String text, Throwable exception) {
        synchronized (this.failedTexts) {
            // Clearing forgets every logged text, so a text seen before can be logged again; the
            // log call itself happens outside the lock.
            if (this.failedTexts.size() >= 256) this.failedTexts.clear();
            if (!this.failedTexts.add(text)) return;
        }
        this.plugin.getLogger().error("Text hook " + hook.getClass().getSimpleName()
                + " failed on \"" + text + "\"", exception);
    }

    public boolean isHookEnabled(Class<? extends AbstractHookProvider> clazz) {
        for (ServerHook hook : registeredHooks) {
            // Matches on the hook's provider rather than the hook class, so a subclass of the
            // given provider class also counts.
            if (clazz.isInstance(hook.getProvider()) && hook.isEnabled()) return true;
        }
        return false;
    }

    @Override
    public <P extends HookProvider> P getProvider(Class<P> clazz) {
        // Availability and enabled state are ignored here; the first match in set order is
        // returned, and a missing provider throws instead of returning null.
        for (AbstractHookProvider provider : providers) {
            if (clazz.isInstance(provider))
                return clazz.cast(provider);
        }
        throw new IllegalStateException("No provider registered for " + clazz.getName());
    }

    @SuppressWarnings("unchecked")
    public <H extends ServerHook> H getHook(Class<H> clazz) {
        for (ServerHook hook : registeredHooks) {
            // The unchecked cast follows the isInstance check; a registered but disabled hook is
            // treated as missing and leads to the exception.
            if (clazz.isInstance(hook) && hook.isEnabled())
                return (H) hook;
        }
        throw new IllegalStateException("No hook registered for " + clazz.getName());
    }

    /** Returns the enabled hook contributing the given namespace, or null. */
    @Nullable
    public NamespacedItemHook getNamespacedHook(String namespace) {
        for (ServerHook hook : registeredHooks) {
            // The comparison ignores case, so the callers' lowercasing does not change which hook
            // matches.
            if (hook instanceof NamespacedItemHook namespacedHook && hook.isEnabled()
                    && namespacedHook.getNamespace().equalsIgnoreCase(namespace))
                return namespacedHook;
        }
        return null;
    }

    /** Resolves a "namespace:id" item string, routed by namespace, or null when unresolvable. */
    @Nullable
    public ItemStack resolveNamespacedMaterial(String hookId) {
        if (hookId == null) return null;
        // Splits at the first colon: "mod:a:b" gives namespace "mod" and id "a:b", and ":x" gives
        // an empty namespace.
        int sep = hookId.indexOf(':');
        if (sep < 0) return null;
        String namespace = hookId.substring(0, sep).toLowerCase();
        String id = hookId.substring(sep + 1);
        NamespacedItemHook hook = getNamespacedHook(namespace);
        return hook == null ? null : hook.getItemFromId(id);
    }

    /** Resolves a "namespace:id" block string to a block state string, or null. */
    @Nullable
    public String resolveNamespacedBlockState(String hookId) {
        if (hookId == null) return null;
        int sep = hookId.indexOf(':');
        if (sep < 0) return null;
        NamespacedItemHook hook = getNamespacedHook(hookId.substring(0, sep).toLowerCase());
        return hook == null ? null : hook.getBlockStateFromId(hookId.substring(sep + 1));
    }

    /** Collects the enabled {@link EnchantmentHook}s. */
    public List<EnchantmentHook> getEnchantmentHooks() {
        List<EnchantmentHook> hooks = new ArrayList<>();
        for (ServerHook hook : registeredHooks) {
            if (hook instanceof EnchantmentHook enchantmentHook && hook.isEnabled())
                hooks.add(enchantmentHook);
        }
        return hooks;
    }

    /** Resolves a bare or "namespace:id" enchantment name via the enchantment hooks, or null. */
    @Nullable
    public Enchantment resolveEnchantment(String name) {
        // A bare name is offered to every enabled enchantment hook and the first non-null result
        // wins; "ns:sharp" is offered, as id "sharp", only to hooks whose namespace equals "ns"
        // ignoring case.
        if (name == null || name.isEmpty()) return null;
        int sep = name.indexOf(':');
        String namespace = sep < 0 ? null : name.substring(0, sep);
        String id = sep < 0 ? name : name.substring(sep + 1);

        for (EnchantmentHook hook : getEnchantmentHooks()) {
            if (namespace != null && !hook.getNamespace().equalsIgnoreCase(namespace)) continue;
            Enchantment enchantment = hook.getEnchantment(id);
            if (enchantment != null) return enchantment;
        }
        return null;
    }

    /** Defers to the hook owning the enchantment, else to vanilla rules. */
    public boolean canEnchantItem(Enchantment enchantment, ItemStack item) {
        // The first hook that owns the enchantment decides, even when it answers false; the
        // vanilla check runs only if no hook owns it.
        for (EnchantmentHook hook : getEnchantmentHooks()) {
            if (hook.owns(enchantment)) return hook.canEnchantItem(enchantment, item);
        }
        return enchantment.canEnchantItem(item);
    }

    public void onLoad(Runnable runnable) {
        // A null task is dropped; the lock matches the one loadHooks takes while draining the
        // queue.
        if (runnable == null) return;
        synchronized (this.onLoadTasks) {
            this.onLoadTasks.add(runnable);
        }
    }
}
