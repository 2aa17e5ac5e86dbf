/*
 * Checks the menu component library against a test server, with no duel plugin code involved. One
 * test opens a layout that holds a paginated list and a number edited through chat, then checks
 * paging, the stored value, the change callback and a refused value. The other opens two simple
 * menus in turn and checks that updating the first does not redraw the one now on screen. Each
 * test builds its own server and plugin host on a temporary folder and shuts them down in a
 * finally block.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest;

import com.norsavo.phoenixduels.TestServerPlugin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryView;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ComponentsTest {

    /**
     * Each test gets its own folder for the server it builds.
     */
    @TempDir
    File folder;

    /** A list of 30 entries over the nine slots of row 1, and a number kept in the view. */
    static class TestLayout extends ContainerLayout {
        /**
         * Records each accepted value in order, so a refused edit can be shown to add nothing.
         */
        final List<Integer> changes = new ArrayList<>();

        TestLayout(ServerPlugin plugin) {
            super(plugin, plugin.getTranslationsProvider(), Translatable.literal("Test"), null);
        }

        @Override
        public void onPrepare(ContainerView view) {
            // The list draws 30 entries, nine per page, into the slots from the grid, with
            // previous and next arrows in slots 18 and 26; so page 1 shows 0 to 8 and page 2 shows
            // 9 to 17.
            addComponent(view, new SimplePaginatedList<Integer>(SlotCompound.fromGrid(0, 1, 9),
                    new PagingData(PaginationSettings.ItemsAlign.LEFT, 18, 26),
                    ignored -> IntStream.range(0, 30).boxed().collect(Collectors.toList()))
                    .setOnItemRender((context, index, item, value) -> item.withItem(Material.PAPER).withDisplayName("Entry " + value)));
            // The number starts at 5 and is kept in the view's metadata under the key it is given;
            // the validator refuses anything above 100, so the change callback runs only for
            // accepted values.
            addComponent(view, new EditableNumber<>(SlotCompound.from(5, 2), new ComponentData(Material.WATCH,
                    Translatable.literal("Number"), Translatable.literal()), MutableData.syncData(view, "test.number", 5))
                    .addValidator(value -> value.intValue() <= 100, Translatable.literal("At most 100."))
                    .setOnValueChange(changes::add));
        }
    }

    private static String name(Inventory inventory, int slot) {
        // Assumes the slot holds an item with meta; an empty slot throws here.
        return inventory.getItem(slot).getItemMeta().getDisplayName();
    }

    @Test
    void pagesAListAndEditsANumberKeptInTheView() throws Exception {
        CraftServer server = new CraftServer(folder);
        // Bukkit keeps one global server, so it is pointed at this one before the plugin loads.
        if (Bukkit.getServer() != server) Bukkit.setServer(server);
        TestServerPlugin.Host host = server.loadPlugin(TestServerPlugin.Host.class,
                new PluginDescriptionFile("UiTest", "1.0", TestServerPlugin.Host.class.getName()));
        try {
            ServerPlugin plugin = new TestServerPlugin(host);
            // The component library is switched on before any layout opens, and switched off again
            // in the finally block.
            UiComponents.enable(plugin);
            TestLayout layout = new TestLayout(plugin);
            CraftPlayer player = server.join("Alex");
            server.runOnMain(() -> layout.open(player));

            Inventory top = player.getOpenInventory().getTopInventory();
            ContainerView view = (ContainerView) top.getHolder();
            // Four rows of nine make 36 slots.
            assertEquals(36, top.getSize(), "row 2 is the lowest used, plus two");
            assertEquals("Entry 0", name(top, 0));
            assertEquals("Entry 8", name(top, 8));
            // Page 1 has no previous page, so its arrow slot stays empty while the next arrow is
            // shown.
            assertNull(top.getItem(18), "no previous page on page 1");
            assertEquals(Material.ARROW, top.getItem(26).getType());

            // Slot 26 holds the next arrow, so this click turns to page 2.
            server.runOnMain(() -> ((CraftInventoryView) player.getOpenInventory()).click(26, ClickType.LEFT));
            assertEquals("Entry 9", name(top, 0));
            assertEquals("Entry 17", name(top, 8));
            assertEquals(Material.ARROW, top.getItem(18).getType());

            // The number asks in chat; the answer is stored in the view and the menu comes back.
            server.runOnMain(() -> ((CraftInventoryView) player.getOpenInventory()).click(13, ClickType.LEFT));
            assertTrue(player.getOpenInventory().getTopInventory() != top, "the menu closes for the chat question");
            server.playerChat(player, "42");
            // One tick lets the chat answer be handled and the menu reopen.
            server.tick(1);
            assertEquals(42, view.getMetadata("components.value.test.number", Number.class).intValue());
            assertEquals(Arrays.asList(42), layout.changes);
            // The reopened menu has the same view as its holder, so the stored value and the
            // layout's state carry over.
            assertSame(view, player.getOpenInventory().getTopInventory().getHolder());

            // A refused value leaves the stored one as it was.
            server.runOnMain(() -> ((CraftInventoryView) player.getOpenInventory()).click(13, ClickType.LEFT));
            // 500 fails the at-most-100 validator.
            server.playerChat(player, "500");
            server.tick(1);
            assertEquals(42, view.getMetadata("components.value.test.number", Number.class).intValue());
            // The refused value fires no change, so the list still holds only 42.
            assertEquals(Arrays.asList(42), layout.changes);
        } finally {
            UiComponents.disable();
            server.shutdown();
        }
    }

    /** A one-row menu of one item. */
    private static CustomInventory oneItem(ServerPlugin plugin, Material material) {
        // A one-row menu titled by the material, so the two menus below differ in title and item.
        return new CustomInventory(plugin, "One " + material, 1) {
            @Override
            public void setup(Player player, Inventory inventory) {
                // Position 1, 1 is the first slot, which the test reads as index 0.
                setItem(1, 1, ItemBuilder.of(material), event -> {});
            }
        };
    }

    @Test
    void anUpdateOfAMenuLeavesAnotherOpenMenuAsItIs() throws Exception {
        CraftServer server = new CraftServer(folder);
        if (Bukkit.getServer() != server) Bukkit.setServer(server);
        TestServerPlugin.Host host = server.loadPlugin(TestServerPlugin.Host.class,
                new PluginDescriptionFile("UiTest", "1.0", TestServerPlugin.Host.class.getName()));
        try {
            ServerPlugin plugin = new TestServerPlugin(host);
            CustomInventory first = oneItem(plugin, Material.STONE);
            CustomInventory second = oneItem(plugin, Material.DIRT);
            CraftPlayer player = server.join("Alex");
            // All three calls run in one main-thread task: the second open replaces the first
            // menu, and the update then targets a menu that is no longer shown.
            server.runOnMain(() -> {
                first.open(player);
                second.open(player);
                first.updateInventorySync(player);
            });
            // Two ticks let any work the update scheduled run before the check.
            server.tick(2);
            // The menu on screen still shows the second menu's dirt, so the first menu's update
            // did not draw into it.
            assertEquals(Material.DIRT, player.getOpenInventory().getTopInventory().getItem(0).getType());
        } finally {
            server.shutdown();
        }
    }
}
