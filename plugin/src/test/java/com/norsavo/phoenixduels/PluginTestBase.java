package com.norsavo.phoenixduels;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.StandInPlugins;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryView;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the plugin as a server does: BukkitPlatform from the real plugin.yml, after the outside
 * plugins' stand-ins, on a new stand-in server in a new folder for each test class (each test class
 * runs in a JVM of its own, so the plugin's static state starts anew).
 */
public abstract class PluginTestBase {

    @TempDir
    protected static Path folder;

    protected static CraftServer server;
    protected static BukkitPlatform platform;

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void startServer() throws Exception {
        server = new CraftServer(folder.toFile());
        for (StandInPlugins.Entry entry : StandInPlugins.ALL)
            server.loadPlugin((Class<? extends JavaPlugin>) Class.forName(entry.mainClass()), entry.description());
        platform = server.loadPlugin(BukkitPlatform.class,
                new PluginDescriptionFile(PluginTestBase.class.getResourceAsStream("/plugin.yml")));
    }

    @AfterAll
    static void stopServer() {
        if (server != null)
            server.shutdown();
    }

    /** A player joins; an admin is also made op. */
    protected static CraftPlayer join(String name, boolean admin) {
        CraftPlayer player = server.join(name);
        if (admin)
            server.runOnMain(() -> player.setOp(true));
        return player;
    }

    /** The chat lines the player has received, as one text. */
    protected static String messages(CraftPlayer player) {
        return String.join("\n", player.getReceivedMessages());
    }

    protected static World world() {
        return Bukkit.getWorld("world");
    }

    protected static Material block(int x, int y, int z) {
        return server.runOnMain(() -> world().getBlockAt(x, y, z).getType());
    }

    protected static void setBlock(int x, int y, int z, Material type) {
        server.runOnMain(() -> world().getBlockAt(x, y, z).setType(type));
    }

    /** Ticks pass one at a time, each with a real pause (the plugin's database and files work on threads of their
     *  own), until the condition (checked on the main thread) holds, at most the given ticks; whether it holds. */
    protected static boolean until(BooleanSupplier condition, int ticks) {
        for (int i = 0; i < ticks && !server.runOnMain(condition::getAsBoolean); i++) {
            server.tick(1);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return server.runOnMain(condition::getAsBoolean);
    }

    /** An item's name without colours, "" if it has none. */
    protected static String name(ItemStack item) {
        return item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName() ? "" : ChatColor.stripColor(item.getItemMeta().getDisplayName());
    }

    /** The item's lore lines, joined by the separator, without colours; null if it has none. */
    protected static String lore(ItemStack item, String separator) {
        return item.hasItemMeta() && item.getItemMeta().hasLore() ? ChatColor.stripColor(String.join(separator, item.getItemMeta().getLore())) : null;
    }

    /** The open menu as text: its title (without colours if asked), then a line "slot: ..." for each item, as the
     *  format tells it (null: left out). */
    protected static String menuText(CraftPlayer p, boolean plainTitle, Function<ItemStack, String> format) {
        return server.runOnMain(() -> {
            String title = p.getOpenInventory().getTitle();
            StringBuilder b = new StringBuilder(plainTitle ? ChatColor.stripColor(title) : title).append('\n');
            Inventory top = p.getOpenInventory().getTopInventory();
            for (int i = 0; i < top.getSize(); i++) {
                String line = top.getItem(i) == null ? null : format.apply(top.getItem(i));
                if (line != null) b.append(i).append(": ").append(line).append('\n');
            }
            return b.toString();
        });
    }

    /** The first slot of the open menu whose item's name (without colours) holds the text, or whose material it names; -1 if none. */
    protected static int slot(CraftPlayer p, String text) {
        return server.runOnMain(() -> {
            Inventory top = p.getOpenInventory().getTopInventory();
            for (int i = 0; i < top.getSize(); i++) {
                ItemStack it = top.getItem(i);
                if (it != null && (it.getType().name().equals(text) || name(it).contains(text))) return i;
            }
            return -1;
        });
    }

    protected static void click(CraftPlayer p, String text) {
        click(p, text, ClickType.LEFT);
    }

    /** Clicks the open menu's item found by {@link #slot}, on the next pages too. */
    protected static void click(CraftPlayer p, String text, ClickType type) {
        int slot = slot(p, text);
        if (slot < 0 && slot(p, "Next page") >= 0) {
            click(p, "Next page");
            click(p, text, type);
            return;
        }
        if (slot < 0) {
            StringBuilder all = new StringBuilder();
            server.runOnMain(() -> {
                Inventory top = p.getOpenInventory().getTopInventory();
                for (int i = 0; i < top.getSize(); i++) all.append(i).append('=').append(name(top.getItem(i))).append("; ");
            });
            fail("no \"" + text + "\" in " + p.getOpenInventory().getTitle() + ": " + all + "\n" + messages(p));
        }
        click(p, slot, type);
    }

    protected static void click(CraftPlayer p, int slot) {
        click(p, slot, ClickType.LEFT);
    }

    protected static void click(CraftPlayer p, int slot, ClickType type) {
        server.runOnMain(() -> ((CraftInventoryView) p.getOpenInventory()).click(slot, type));
        server.tick(2);
    }

    /** The inviter challenges the invited to a classic duel with item bets on; once it is accepted, three diamonds
     *  of the inviter go into the bet menu. */
    protected static void betThreeDiamonds(CraftPlayer inviter, CraftPlayer invited) {
        server.runOnMain(() -> inviter.getInventory().addItem(new ItemStack(Material.DIAMOND, 3)));
        inviter.chat("/duel " + invited.getName());
        click(inviter, 11);
        click(inviter, "Play Classic");
        click(inviter, 15); // items betting on
        click(inviter, 16); // send
        invited.chat("/duel accept " + inviter.getName());
        int size = server.runOnMain(() -> inviter.getOpenInventory().getTopInventory().getSize());
        click(inviter, size + 27); // the diamonds onto the cursor
        click(inviter, 10);        // and into the bet
    }

    /** The player goes there and sneaks, which a location prompt of the editor takes as the answer. */
    protected static void sneakAt(CraftPlayer p, double x, double y, double z) {
        server.runOnMain(() -> p.teleport(new Location(p.getWorld(), x, y, z)));
        server.tick(4);
        server.runOnMain(() -> p.setSneaking(true));
        server.tick(4);
        server.runOnMain(() -> p.setSneaking(false));
        server.tick(4);
    }

    /** Opens the editor (the first time, Lite shows its welcome book instead: then once more). */
    protected static void editor(CraftPlayer p) {
        p.chat("/phoenixduels editor");
        server.tick(2);
        if (p.getOpenInventory().getType() == InventoryType.CRAFTING) {
            p.chat("/phoenixduels editor");
            server.tick(2);
        }
    }

    /** In the editor's wizard of a new map: free mode, the universal region between two corners, then a spawn for
     *  each team in turn (First, Second, Third), every place given by sneaking there; {x, y, z} each. */
    protected static void freeModeArena(CraftPlayer admin, double[] corner, double[] otherCorner, double[]... spawns) {
        click(admin, "Free Mode");
        click(admin, "Universal Region");
        sneakAt(admin, corner[0], corner[1], corner[2]);
        sneakAt(admin, otherCorner[0], otherCorner[1], otherCorner[2]);
        for (int i = 0; i < spawns.length; i++) {
            click(admin, new String[]{"First", "Second", "Third"}[i] + " Team");
            click(admin, "Add Location");
            sneakAt(admin, spawns[i][0], spawns[i][1], spawns[i][2]);
            click(admin, "Go Back");
        }
    }
}
