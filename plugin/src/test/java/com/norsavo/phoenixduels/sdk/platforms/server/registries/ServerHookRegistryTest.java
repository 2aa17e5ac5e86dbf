/*
 * Builds a hook registry from a test host plugin. It installs PlaceholderAPI disabled, floodgate
 * with a provider that reports itself incompatible, and Essentials, and leaves Vault and Nexo out.
 * registerHooks must register only the Essentials hook and print a console line for every other
 * case except the silent Nexo provider. The hook is enabled only after loadHooks, and it then
 * drives vanish through the Essentials plugin loaded in the test. Console messages are compared
 * only from the count taken just before registerHooks.
 */
package com.norsavo.phoenixduels.sdk.platforms.server.registries;

import com.norsavo.phoenixduels.TestServerPlugin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.earth2me.essentials.Essentials;
import com.norsavo.phoenixduels.sdk.hooks.essentials.EssentialsHook;
import com.norsavo.phoenixduels.sdk.hooks.essentials.EssentialsHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.nexo.NexoHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.placeholderapi.PlaceholderHookProvider;
import com.norsavo.phoenixduels.sdk.hooks.vanish.VanishHook;
import com.norsavo.phoenixduels.sdk.hooks.vault.VaultHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.PluginHookProvider;
import com.norsavo.phoenixduels.sdk.platforms.server.hooks.ServerHook;

import java.io.File;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.floodgate.SpigotPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The hook registry registers a provider's hook only when its plugin is there, enabled and
 * compatible, and reports the others on the console.
 */
public class ServerHookRegistryTest {
    @TempDir
    File folder;
    private CraftServer server;
    private ServerHookRegistry registry;

    /** The Bukkit plugin that the platform plugin wraps. */

    /** Floodgate as a version whose API the plugin cannot use. */
    static class OldFloodgateProvider extends PluginHookProvider {
        /**
         * The name passed up is the plugin name the provider looks for on the server.
         */
        OldFloodgateProvider() {
            super("floodgate");
        }

        @Override
        public boolean isCompatible() {
            // Reports incompatible whatever the installed plugin's version.
            return false;
        }

        @Override
        public ServerHook createHook() {
            // Throwing shows that the registry never asks an incompatible provider for a hook.
            throw new AssertionError("an incompatible provider makes no hook");
        }
    }

    /**
     * Loads a plugin class under the given name through the test server.
     */
    private <T extends JavaPlugin> T load(String name, Class<T> main) throws Exception {
        return server.loadPlugin(main, new PluginDescriptionFile(name, "1.0", main.getName()));
    }

    @BeforeEach
    void start() throws Exception {
        server = new CraftServer(folder);
        // The registry belongs to the platform plugin wrapping the loaded host.
        registry = new TestServerPlugin(load("HookTest", TestServerPlugin.Host.class)).getHookRegistry();
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    @Test
    void registersOnlyHooksOfPresentEnabledCompatiblePlugins() throws Exception {
        // Vault and Nexo are not installed, PlaceholderAPI is installed but disabled, floodgate is
        // installed in a version that is not supported; only Essentials can be hooked.
        server.getPluginManager().disablePlugin(load("PlaceholderAPI", PlaceholderAPIPlugin.class));
        // floodgate is present and enabled, so only the compatibility check can keep it out.
        load("floodgate", SpigotPlugin.class);
        load("Essentials", Essentials.class);
        // Five providers cover missing, disabled, incompatible, silent and hookable plugins.
        registry.registerProviders(new VaultHookProvider(), new NexoHookProvider(), new PlaceholderHookProvider(),
                new OldFloodgateProvider(), new EssentialsHookProvider());

        // Counting the console messages first lets the test check only what registerHooks prints.
        int before = server.getConsoleSender().getReceivedMessages().size();
        registry.registerHooks();
        List<String> console = server.getConsoleSender().getReceivedMessages();
        console = console.subList(before, console.size());

        assertEquals(1, registry.getRegisteredHooks().size());
        ServerHook hook = registry.getRegisteredHooks().iterator().next();
        assertInstanceOf(EssentialsHook.class, hook);
        assertInstanceOf(EssentialsHookProvider.class, hook.getProvider());
        // Registering alone does not enable a hook.
        assertFalse(registry.isHookEnabled(EssentialsHookProvider.class), "a hook is enabled once loaded");

        assertTrue(console.contains("§7Vault is not installed. It is needed for money bets and rewards."), console::toString);
        assertTrue(console.contains("§7-> See more at: https://www.spigotmc.org/resources/vault.34315/"), console::toString);
        // The check matches the console text exactly as printed, wording included.
        assertTrue(console.contains("§7PlaceholderAPI founded but didn't loaded correctly. (PlaceholderAPI is disabled)"), console::toString);
        assertTrue(console.contains("§7floodgate found but not supported! Make sure to upgrade."), console::toString);
        assertTrue(console.contains("§7Essentials founded. Preparing hook..."), console::toString);
        // Nexo is missing, yet it adds no console line.
        assertTrue(console.stream().noneMatch(line -> line.contains("Nexo")), "a silent provider says nothing when missing");

        // Loading enables the registered hooks; providers without a hook stay disabled.
        registry.loadHooks();
        assertTrue(registry.isHookEnabled(EssentialsHookProvider.class));
        assertFalse(registry.isHookEnabled(VaultHookProvider.class));

        // The hook works through the Essentials API.
        CraftPlayer player = server.join("Alex");
        // Looking up by the VanishHook interface returns the Essentials hook.
        VanishHook vanish = registry.getHook(VanishHook.class);
        assertFalse(vanish.isVanished(player));
        // The console command toggles the player's vanish state through the Essentials plugin,
        // outside the hook.
        server.consoleCommand("vanish Alex");
        assertTrue(vanish.isVanished(player));
        // Unvanishing through the hook must undo the state the command set.
        vanish.unvanish(player);
        assertFalse(vanish.isVanished(player));
    }
}
