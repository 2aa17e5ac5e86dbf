package com.norsavo.phoenixduels.jobs;

import static org.junit.jupiter.api.Assertions.*;

import com.norsavo.phoenixduels.PluginTestBase;
import com.norsavo.phoenixduels.api.events.*;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryView;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Jobs 1, 2, 3, 5, 6, 43 and 46: duels between two players on a map the admin set up in the editor. */
class DuelJobsTest extends PluginTestBase {

    /** The match events another plug-in would see, as "Event" or "Event:detail". */
    static final List<String> EVENTS = new ArrayList<>();
    private static boolean arenaReady;

    public static class Recorder implements Listener {
        @EventHandler public void on(MatchPreStartEvent e) { EVENTS.add("PreStart"); }
        @EventHandler public void on(MatchStartEvent e) { EVENTS.add("Start"); }
        @EventHandler public void on(MatchPhaseStartEvent e) { EVENTS.add("Phase:" + e.getNewState()); }
        @EventHandler public void on(MatchPlayerDeathEvent e) { EVENTS.add("Death:" + e.getPlayer().getName()); }
        @EventHandler public void on(MatchPlayerKillEvent e) { EVENTS.add("Kill:" + e.getKiller().getName()); }
        @EventHandler public void on(MatchPlayerLeaveEvent e) { EVENTS.add("Leave:" + e.getPlayer().getName()); }
        @EventHandler public void on(MatchPreEndEvent e) { EVENTS.add("PreEnd"); }
        @EventHandler public void on(MatchEndEvent e) { EVENTS.add("End"); }
    }

    /** The admin sets up map "arena" as in the editor: free mode, regions and two team spawns
     *  given by sneaking, the classic mode allowed, players sent to the lobby at the end. */
    static void arena() {
        if (arenaReady) return;
        arenaReady = true;
        server.runOnMain(() -> Bukkit.getPluginManager().registerEvents(new Recorder(), platform));
        CraftPlayer admin = join("Admin", true);
        admin.chat("/phoenixduels setLobby");
        admin.chat("/phoenixduels createMap arena");
        admin.chat("/phoenixduels editor"); // the Lite welcome book
        admin.chat("/phoenixduels editor");
        click(admin, "Maps");
        click(admin, "arena");
        click(admin, "Free Mode");
        click(admin, "Universal Region");
        sneakAt(admin, -20, 60, -20);
        sneakAt(admin, 20, 80, 20);
        click(admin, "First Team");
        click(admin, "Add Location");
        sneakAt(admin, -10, 64, 0);
        click(admin, "Go Back");
        click(admin, "Second Team");
        click(admin, "Add Location");
        sneakAt(admin, 10, 64, 0);
        click(admin, "Go Back");
        click(admin, "Create template");
        click(admin, "Teleport Lobby");
        click(admin, "Allowed Modes");
        click(admin, "Allow Mode");
        click(admin, "Classic");
        server.runOnMain(() -> admin.teleport(new Location(admin.getWorld(), 100, 64, 100)));
    }

    static String view(CraftPlayer p) {
        return server.runOnMain(() -> {
            StringBuilder b = new StringBuilder("VIEW " + p.getOpenInventory().getTitle() + "\n");
            Inventory top = p.getOpenInventory().getTopInventory();
            for (int i = 0; i < top.getSize(); i++) {
                ItemStack it = top.getItem(i);
                if (it == null || it.getType().name().equals("AIR")) continue;
                b.append(i).append(": ").append(it.getType()).append(" ")
                        .append(it.hasItemMeta() && it.getItemMeta().hasDisplayName() ? ChatColor.stripColor(it.getItemMeta().getDisplayName()) : "")
                        .append(it.hasItemMeta() && it.getItemMeta().hasLore() ? " " + ChatColor.stripColor(String.join("|", it.getItemMeta().getLore())) : "").append("\n");
            }
            return b.toString();
        });
    }

    static void click(CraftPlayer p, String name) {
        int slot = server.runOnMain(() -> {
            Inventory top = p.getOpenInventory().getTopInventory();
            for (int i = 0; i < top.getSize(); i++) {
                ItemStack it = top.getItem(i);
                if (it != null && it.hasItemMeta() && it.getItemMeta().hasDisplayName()
                        && ChatColor.stripColor(it.getItemMeta().getDisplayName()).contains(name)) return i;
            }
            return -1;
        });
        if (slot < 0) throw new AssertionError("no " + name + " in " + view(p));
        click(p, slot, ClickType.LEFT);
    }

    static void click(CraftPlayer p, int slot, ClickType type) {
        server.runOnMain(() -> ((CraftInventoryView) p.getOpenInventory()).click(slot, type));
        server.tick(1);
    }

    static void sneakAt(CraftPlayer p, double x, double y, double z) {
        server.runOnMain(() -> p.teleport(new Location(p.getWorld(), x, y, z)));
        p.setSneaking(true);
        server.tick(4);
        p.setSneaking(false);
        server.tick(2);
    }

    static void kill(CraftPlayer victim, CraftPlayer killer) {
        server.runOnMain(() -> victim.damage(1000, killer));
    }

    @Test
    void explore() {
        arena();
        CraftPlayer alice = join("Alice", false), bob = join("Bob", false);
        server.tick(2);
        server.consoleCommand("eco give Alice 500");
        server.consoleCommand("eco give Bob 500");
        server.runOnMain(() -> { alice.getInventory().addItem(new ItemStack(org.bukkit.Material.DIAMOND, 3)); bob.getInventory().addItem(new ItemStack(org.bukkit.Material.GOLD_INGOT, 5)); });
        alice.chat("/duel Bob");
        click(alice, 11, ClickType.LEFT);
        click(alice, "Classic");
        click(alice, 14, ClickType.LEFT);
        alice.chat("100");
        server.tick(2);
        click(alice, 15, ClickType.LEFT);
        click(alice, 16, ClickType.LEFT);
        System.out.println("A>> " + messages(alice));
        System.out.println("B>> " + messages(bob));
        bob.chat("/duel accept Alice");
        server.tick(2);
        System.out.println(view(alice));
        int size = server.runOnMain(() -> alice.getOpenInventory().getTopInventory().getSize());
        click(alice, size + 27, ClickType.LEFT); // first slot of the inventory's main part? 
        System.out.println("cursor " + alice.getOpenInventory().getCursor());
        server.tick(2);
        System.out.println(view(alice));
        click(alice, 10, ClickType.LEFT);
        System.out.println(view(alice));
        System.out.println("A>> " + messages(alice));
    }
}
