package com.norsavo.phoenixduels.lib.common.uicomponents.newest;

import com.norsavo.phoenixduels.TestServerPlugin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configurable.ConfigurableLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFactory;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryView;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ConfigurableLayoutTest {

    @TempDir
    File folder;


    static class TestMenu extends ConfigurableLayout {
        TestMenu(ServerPlugin plugin, ContainerConfiguration configuration, ActionsFactory factory) {
            super(plugin, plugin.getTranslationsProvider(), configuration, factory);
        }

        @Override
        public void onPrepare(ContainerView view) {
        }
    }

    @Test
    void opensTheConfiguredMenuAndRunsTheActionsOfAClickedItem() throws Exception {
        CraftServer server = new CraftServer(folder);
        if (Bukkit.getServer() != server) Bukkit.setServer(server);
        TestServerPlugin.Host host = server.loadPlugin(TestServerPlugin.Host.class, new PluginDescriptionFile("UiTest", "1.0", TestServerPlugin.Host.class.getName()));
        try {
            ServerPlugin plugin = new TestServerPlugin(host);
            UiComponents.enable(plugin);
            List<String> ran = new ArrayList<>();
            ActionsFactory factory = new ActionsFactory();
            factory.registerAction("RECORD", arguments -> new Action("RECORD", arguments) {
                @Override
                public void execute(ActionExecutor executor) {
                    ran.add(executor.getPlayer().getName() + ": " + arguments[0]);
                }

                @Override
                public String getArgumentsSyntax() {
                    return "<text>";
                }
            });

            File file = new File(plugin.getDataFolder(), "menus/test.yml");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), String.join("\n",
                    "settings:",
                    "  title: '&8Test Menu'",
                    "  rows: 2",
                    "items:",
                    "  play:",
                    "    slot: 4",
                    "    material: DIAMOND",
                    "    display-name: '&aPlay'",
                    "    lore: ['&7Starts a game.']",
                    "    actions: ['[RECORD] play']",
                    "  border:",
                    "    slot: 9-10",
                    "    material: STONE",
                    "    display-name: Border").getBytes(StandardCharsets.UTF_8));
            ContainerConfiguration configuration = new ContainerConfiguration();
            new ConfigurationWorker(plugin, configuration, null, "menus/test.yml").load();
            TestMenu menu = new TestMenu(plugin, configuration, factory);
            menu.load();

            CraftPlayer player = server.join("Alex");
            server.runOnMain(() -> menu.open(player));

            Inventory top = player.getOpenInventory().getTopInventory();
            assertEquals("§8Test Menu", top.getTitle());
            assertEquals(18, top.getSize());
            assertEquals(Material.DIAMOND, top.getItem(4).getType());
            assertEquals("§aPlay", top.getItem(4).getItemMeta().getDisplayName());
            assertEquals(Arrays.asList("§7Starts a game."), top.getItem(4).getItemMeta().getLore());
            assertEquals(Material.STONE, top.getItem(9).getType());
            assertEquals(Material.STONE, top.getItem(10).getType());
            assertNull(top.getItem(0));

            InventoryClickEvent click = server.runOnMain(() -> ((CraftInventoryView) player.getOpenInventory()).click(4, ClickType.LEFT));
            assertTrue(click.isCancelled());
            assertEquals(Arrays.asList("Alex: play"), ran);
            assertEquals(Material.DIAMOND, top.getItem(4).getType(), "the item stays in the menu");
        } finally {
            UiComponents.disable();
            server.shutdown();
        }
    }
}
