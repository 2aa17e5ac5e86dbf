/*
 * Adapts a Bukkit JavaPlugin to the SDK's Plugin interface. Name, data folder, resources and
 * enabled state come from the wrapped plugin. The constructor builds the logger, configuration
 * provider, scheduler, registries, command manager, English translations provider, event bus and
 * description, each given this instance. The final init, load and unload methods fix the order in
 * which these parts start and stop, calling the subclass hooks onInit, onLoad and onUnload at set
 * points. Hooks are registered in init and loaded in load, so init runs first. The overridable
 * reload reruns the stop and load steps without those hooks.
 */
package com.norsavo.phoenixduels.sdk.platforms.server;

import com.norsavo.phoenixduels.sdk.api.locales.Locale;
import com.norsavo.phoenixduels.sdk.api.plugin.Plugin;
import com.norsavo.phoenixduels.sdk.core.Core;
import com.norsavo.phoenixduels.sdk.core.locales.providers.PluginTranslationsProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.commands.ServerCommandManager;
import com.norsavo.phoenixduels.sdk.platforms.server.components.ServerLogger;
import com.norsavo.phoenixduels.sdk.platforms.server.components.ServerPluginDescription;
import com.norsavo.phoenixduels.sdk.platforms.server.components.ServerScheduler;
import com.norsavo.phoenixduels.sdk.platforms.server.configuration.ServerConfigurationProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.eventbus.ServerEventBus;
import com.norsavo.phoenixduels.sdk.platforms.server.registries.ServerAddonRegistry;
import com.norsavo.phoenixduels.sdk.platforms.server.registries.ServerExtensionRegistry;
import com.norsavo.phoenixduels.sdk.platforms.server.registries.ServerHookRegistry;
import com.norsavo.phoenixduels.sdk.utilities.Cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import lombok.Getter;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

@Getter
public abstract class ServerPlugin implements Plugin {
    /**
     * The wrapped Bukkit plugin; getName, getDataFolder, getResource and isEnabled forward to it.
     */
    protected final @Deprecated JavaPlugin original;
    protected final ServerLogger logger;
    protected final ServerConfigurationProvider configurationProvider;
    protected final ServerScheduler scheduler;
    protected final ServerAddonRegistry addonRegistry;
    protected final ServerExtensionRegistry extensionRegistry;
    protected final ServerHookRegistry hookRegistry;
    protected final ServerCommandManager commandManager;
    /**
     * The only non-final field.
     */
    protected PluginTranslationsProvider translationsProvider;
    protected final ServerEventBus eventBus;
    protected final ServerPluginDescription description;

    /**
     * Fields are assigned in this order, so a component that reads another through this while
     * being constructed sees null for any built after it.
     */
    public ServerPlugin(JavaPlugin original) throws Exception {
        this.original = original;

        logger = new ServerLogger(this);
        configurationProvider = new ServerConfigurationProvider(this);
        scheduler = new ServerScheduler(this);
        addonRegistry = new ServerAddonRegistry(this);
        hookRegistry = new ServerHookRegistry(this);
        extensionRegistry = new ServerExtensionRegistry(this);
        commandManager = new ServerCommandManager(this);
        translationsProvider = new PluginTranslationsProvider(this, Locale.ENGLISH);
        eventBus = new ServerEventBus(this);
        description = new ServerPluginDescription(this);
    }

    public boolean isFoliaSupported() {
        // The loader returns false when plugin.yml is absent or lacks a boolean folia-supported
        // key, and logs and returns false on an IOException, including one from closing the
        // stream.
        return Cache.fetch("folia-supported", () -> {
            try {
                try (InputStream in = getResource("plugin.yml")) {
                    if (in == null) return false;

                    // The reader uses the platform default charset, unlike TranslatableFile, which
                    // reads UTF-8.
                    YamlConfiguration yaml = YamlConfiguration.loadConfiguration(new InputStreamReader(in));
                    return yaml.getBoolean("folia-supported", false);
                }
            } catch (IOException e) {
                this.getLogger().error("Error while fetching folia-supported property from plugin.yml ", e);
                return false;
            }
        });
    }

    @Override
    public String getName() {
        return original.getName();
    }

    @Override
    public File getDataFolder() {
        return original.getDataFolder();
    }

    @Override
    public InputStream getResource(String filename) {
        return original.getResource(filename);
    }

    @Override
    public final void init() throws Exception {
        // Translations and Core are set up before add-ons and onInit run, so both can rely on
        // them.
        this.translationsProvider.initialize(Locale.ENGLISH);
        Core.initialize(this);

        if (addonRegistry != null && usesAddons())
            addonRegistry.initializeAddons();

        onInit();

        // If the wrapped plugin is disabled once onInit returns, commands and hooks are not set
        // up.
        if (!original.isEnabled()) {
            return;
        }

        if (commandManager != null) {
            commandManager.init();
        }

        if (hookRegistry != null) {
            hookRegistry.registerHooks();
        }
    }

    @Override
    public final void load() throws Exception {
        // onLoad runs before the add-ons, hooks, extensions and commands load, whereas onInit runs
        // after add-on initialization.
        onLoad();

        // A disabled plugin stops here, after its own onLoad.
        if (!original.isEnabled()) {
            return;
        }

        if (addonRegistry != null && usesAddons()) {
            addonRegistry.loadAddons();
        }

        if (hookRegistry != null) {
            hookRegistry.loadHooks();
        }

        if (extensionRegistry != null) {
            extensionRegistry.loadExtensions();
        }

        if (commandManager != null) {
            commandManager.load();
        }
    }

    @Override
    public final void unload() throws Exception {
        // Teardown stops commands first and calls onUnload last; it does not check whether the
        // plugin is enabled.
        if (commandManager != null) {
            commandManager.unload();
        }

        // Add-ons are disabled even when usesAddons returns false.
        if (addonRegistry != null) {
            addonRegistry.disableAddons();
        }

        if (hookRegistry != null) {
            hookRegistry.unloadHooks();
        }

        if (extensionRegistry != null) {
            extensionRegistry.unloadExtensions();
        }

        onUnload();
    }

    @Override
    public void reload() throws Exception {
        // Stops add-ons, hooks and extensions, then loads them again in the same order as load;
        // commands are reloaded rather than unloaded. onLoad and onUnload are not called, and the
        // enabled state is not checked.
        if (addonRegistry != null)
            addonRegistry.disableAddons();

        if (hookRegistry != null) {
            hookRegistry.unloadHooks();
        }

        if (extensionRegistry != null) {
            extensionRegistry.unloadExtensions();
        }

        if (addonRegistry != null && usesAddons())
            addonRegistry.loadAddons();

        if (hookRegistry != null) {
            hookRegistry.loadHooks();
        }

        if (extensionRegistry != null) {
            extensionRegistry.loadExtensions();
        }

        if (commandManager != null) {
            commandManager.reload();
        }

        onReload();
    }

    /** Whether init and load start the add-ons; a subclass turns them off, e.g. in a limited mode. */
    protected boolean usesAddons() {
        return true;
    }

    public abstract void onInit() throws Exception;
    public abstract void onLoad() throws Exception;
    public abstract void onUnload() throws Exception;
    public abstract void onReload() throws Exception;

    @Override
    @Deprecated
    public boolean isEnabled() {
        // Reads the wrapped plugin's current state on each call.
        return original.isEnabled();
    }

    @Deprecated
    public abstract boolean isDebugEnabled();

    @Override
    public @NotNull ServerCommandManager getCommandManager() {
        return commandManager;
    }
}
