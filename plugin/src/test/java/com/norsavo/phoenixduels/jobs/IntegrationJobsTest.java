package com.norsavo.phoenixduels.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.PluginTestBase;
import com.norsavo.phoenixduels.handler.LostItemsHandler;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.sdk.core.license.AuthenticationHandler;
import com.norsavo.phoenixduels.sdk.core.license.LicenseAPI;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryView;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.ExtensionContext;

import standin.LicenseServer;

/**
 * Start-up and integration jobs (jobs.md §F 42-59): what the plug-in offers other plug-ins and the
 * server, and its own start, licence and stop. Jobs 55, 56 and the data part of 58 are in StartTest;
 * job 60 (the standalone Main) is ConfigurationReaderTest's.
 */
@ExtendWith(IntegrationJobsTest.WebServices.class)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IntegrationJobsTest extends PluginTestBase {

    /** The maker's web services stand-in, with a newer release published, before the plug-in starts. */
    static class WebServices implements BeforeAllCallback {
        static LicenseServer services;

        @Override
        public void beforeAll(ExtensionContext context) throws Exception {
            services = LicenseServer.start(0);
            services.setLatestVersion("99.0.0");
            System.setProperty(LicenseAPI.URL_PROPERTY, services.url());
        }
    }

    static final org.bukkit.event.inventory.InventoryType INVENTORY_CHEST = org.bukkit.event.inventory.InventoryType.CHEST;

    static PhoenixDuels duels() {
        return PhoenixDuels.getInstance();
    }

    static String text(CraftPlayer player) {
        return ChatColor.stripColor(messages(player));
    }

    static void await(BooleanSupplier condition, String what) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            server.tick(1);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(condition.getAsBoolean(), what);
    }


    // ---- an arena, set up by an admin in the editor, and a match in it --------------------------------------------

    private static final java.util.Set<String> MAPS = new java.util.HashSet<>();

    /**
     * The admin sets up a map in the editor: free mode, a region and two team spawns given by sneaking, classic
     * allowed, players sent to the lobby at the end; {@code regenerate} also turns on its regeneration.
     */
    static void map(String name, int x, boolean regenerate) {
        if (!MAPS.add(name)) return;
        CraftPlayer admin = join("Builder", true);
        admin.chat("/phoenixduels setLobby");
        admin.chat("/phoenixduels createMap " + name);
        admin.chat("/phoenixduels editor");
        if (admin.getOpenedBook() != null && admin.getOpenInventory().getTopInventory().getSize() < 27)
            admin.chat("/phoenixduels editor"); // after the Lite welcome book
        // The editor resumes the page closed last: back to its main page.
        for (int i = 0; i < 5 && slot(admin, "Maps") < 0; i++) click(admin, "Back");
        for (String step : new String[]{"Maps", name, "Free Mode", "Universal Region"}) click(admin, step);
        sneakAt(admin, x - 20, 60, -20);
        sneakAt(admin, x + 20, 80, 20);
        click(admin, "First Team");
        click(admin, "Add Location");
        sneakAt(admin, x - 10, 64, 0);
        click(admin, "Go Back");
        click(admin, "Second Team");
        click(admin, "Add Location");
        sneakAt(admin, x + 10, 64, 0);
        for (String step : new String[]{"Go Back", "Create template", "Teleport Lobby", "Allowed Modes", "Allow Mode", "Classic"})
            click(admin, step);
        if (regenerate) {
            click(admin, "Go Back");
            click(admin, "Regeneration");
            click(admin, "Enabled");
        }
        server.quit(admin);
    }

    /** The slot of the open menu whose item's name holds the text, or -1. */
    static int slot(CraftPlayer p, String name) {
        return server.runOnMain(() -> {
            Inventory top = p.getOpenInventory().getTopInventory();
            for (int i = 0; i < top.getSize(); i++) {
                ItemStack it = top.getItem(i);
                if (it != null && it.hasItemMeta() && it.getItemMeta().hasDisplayName()
                        && ChatColor.stripColor(it.getItemMeta().getDisplayName()).contains(name)) return i;
            }
            return -1;
        });
    }

    static void click(CraftPlayer p, String name) {
        int slot = slot(p, name);
        assertTrue(slot >= 0, () -> "no " + name + " in " + p.getOpenInventory().getTitle() + " " + server.runOnMain(() ->
                java.util.Arrays.stream(p.getOpenInventory().getTopInventory().getContents()).filter(i -> i != null && i.hasItemMeta())
                        .map(i -> ChatColor.stripColor(i.getItemMeta().getDisplayName())).collect(java.util.stream.Collectors.joining("|"))));
        server.runOnMain(() -> ((CraftInventoryView) p.getOpenInventory()).click(slot, ClickType.LEFT));
        server.tick(1);
    }

    static void sneakAt(CraftPlayer p, double x, double y, double z) {
        server.runOnMain(() -> p.teleport(new Location(p.getWorld(), x, y, z)));
        p.setSneaking(true);
        server.tick(4);
        p.setSneaking(false);
        server.tick(2);
    }

    /** Another plug-in starts an unranked classic 1v1 through the public API; the round is under way on return. */
    static ArenaMatch startMatch(CraftPlayer first, CraftPlayer second) {
        map("arena", 0, true);
        ArenaMatch match = server.runOnMain(() -> {
            Mode classic = Duels.getModesManager().getModeOrNull("classic");
            PhysicalArena free = MatchFacade.findAvailableArena(Optional.empty(), classic, PlayerMode.UNRANKED_SOLO);
            return MatchFacade.startMatch(ProfileType.UNRANKED, free, classic, PlayerMode.UNRANKED_SOLO,
                    List.of(List.of(first), List.of(second)));
        });
        await(() -> match.getState() == MatchState.ROUND_START, "round start");
        server.tick(20 * match.getMode().getPreFightDelaySeconds() + 1);
        assertEquals(MatchState.ROUND_IN_PROGRESS, match.getState());
        return match;
    }

    @Test
    @Order(1)
    void explore() {
        server.runOnMain(() -> server.getWorld("world").getBlockAt(0, 64, 5).setType(Material.STONE));
        map("arena", 0, true);
        map("second", 100, false);
        CraftPlayer alice = join("Alice", false), bob = join("Bob", false);
        server.runOnMain(() -> alice.getInventory().addItem(new ItemStack(Material.EMERALD, 2)));
        ArenaMatch match = startMatch(alice, bob);
        server.runOnMain(() -> server.getWorld("world").getBlockAt(0, 64, 5).setType(Material.AIR));
        CraftPlayer carol = join("Carol", false), dave = join("Dave", false);
        server.runOnMain(() -> carol.getInventory().addItem(new ItemStack(Material.DIAMOND, 3)));
        carol.chat("/duel Dave");
        clickSlot(carol, 11);
        click(carol, "Play Classic");
        clickSlot(carol, 15);
        clickSlot(carol, 16);
        dave.chat("/duel accept Carol");
        int size = server.runOnMain(() -> carol.getOpenInventory().getTopInventory().getSize());
        System.out.println("EXP bet title " + carol.getOpenInventory().getTitle());
        clickSlot(carol, size + 27);
        clickSlot(carol, 10);
        System.out.println("EXP carol inv " + java.util.Arrays.toString(carol.getInventory().getContents()) + " " + carol.getOpenInventory().getTopInventory().getItem(10));
        System.out.println("EXP before " + match.getState() + " cached " + Duels.getPlayersManager().getCachedDataNow(alice).getCachedInventory());
        server.shutdown();
        System.out.println("EXP after alice " + alice.getLocation() + " " + java.util.Arrays.stream(alice.getInventory().getContents()).map(i -> i == null ? "-" : i.getType() + "x" + i.getAmount()).toList());
        System.out.println("EXP after carol " + java.util.Arrays.stream(carol.getInventory().getContents()).map(i -> i == null ? "-" : i.getType() + "x" + i.getAmount()).toList());
        System.out.println("EXP block " + server.getWorld("world").getBlockAt(0, 64, 5).getType() + " match " + match.getState());
        System.out.println("EXP msgs " + messages(carol).replace("\n", " | "));
    }

    static void clickSlot(CraftPlayer p, int slot) {
        server.runOnMain(() -> ((CraftInventoryView) p.getOpenInventory()).click(slot, ClickType.LEFT));
        server.tick(1);
    }

    // ---- 58: the join notices ----------------------------------------------------------------------------------

    @Test
    @Order(10)
    void joinNoticesTellOfUpdateFreeEditionAndLostItems() {
        CraftPlayer owner = join("Owner", true);
        server.quit(owner);
        // Items put aside while the owner is away, such as bet winnings that did not fit.
        LostItemsHandler.addLostItem(owner.getUniqueId(), new ItemStack(Material.DIAMOND, 3));
        CraftPlayer again = join("Owner", false); // still an operator
        await(() -> text(again).contains("items to take back"), text(again));
        String seen = text(again);
        assertTrue(seen.contains("99.0.0"), seen);
        assertTrue(seen.contains("Thanks for using Duels!"), seen);
        assertTrue(seen.contains("You are running the free edition."), seen);

        CraftPlayer player = join("Plain", false);
        server.tick(70);
        assertFalse(text(player).contains("99.0.0"), text(player));
        assertFalse(text(player).contains("free edition"), text(player));
    }

    // ---- 57: licence and limited mode ---------------------------------------------------------------------------

    @Test
    @Order(20)
    void licenceRefusalPutsTheRunningPluginInLimitedMode() throws Exception {
        // LITE starts fully without asking the licence server.
        assertEquals(Edition.LITE, Duels.getEdition());
        assertFalse(duels().isSafeMode());
        assertEquals(0, WebServices.services.requestCount());

        // The check PREMIUM runs: the licence server refuses, the handler reports it.
        List<Exception> refusals = new CopyOnWriteArrayList<>();
        AuthenticationHandler handler = new AuthenticationHandler(duels(), "phoenixduels", "premium", "NO-KEY",
                refusals::add, ok -> refusals.clear());
        assertNull(handler.login());
        await(() -> refusals.size() == 1, "refused");
        assertTrue(refusals.get(0).getMessage().contains("License refused"), refusals.get(0).getMessage());

        // What the platform does on a refusal while running.
        CraftPlayer admin = join("Keeper", true), alex = join("Alex", false), sam = join("Sam", false);
        server.runOnMain(() -> duels().enterSafeMode());
        assertTrue(duels().isSafeMode());
        alex.chat("/duel Sam");
        sam.chat("/queue");
        admin.chat("/phoenixduels editor");
        assertTrue(text(alex).contains("off in limited mode"), text(alex));
        assertTrue(text(sam).contains("off in limited mode"), text(sam));
        assertTrue(text(admin).contains("This command is off in limited mode"), text(admin));
        assertTrue(String.join("\n", server.getConsoleSender().getReceivedMessages()).contains("Running in limited mode"));
        // Stats keep working.
        alex.chat("/stats");
        server.tick(1);
        assertEquals(INVENTORY_CHEST, server.runOnMain(() -> alex.getOpenInventory().getTopInventory().getType()));

        // reload checks the licence again.
        java.lang.reflect.Field field = platform.getClass().getDeclaredField("licenseHandler");
        field.setAccessible(true);
        field.set(platform, handler);
        try {
            int before = WebServices.services.requestCount();
            admin.getReceivedMessages().clear();
            admin.chat("/phoenixduels reload");
            await(() -> WebServices.services.requestCount() > before && text(admin).contains("licence is still not valid"), text(admin));
        } finally {
            field.set(platform, null);
            server.runOnMain(() -> {
                try {
                    duels().exitSafeMode();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }
        assertFalse(duels().isSafeMode());
    }
}
