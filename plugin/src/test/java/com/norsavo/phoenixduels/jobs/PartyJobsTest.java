package com.norsavo.phoenixduels.jobs;

import com.norsavo.phoenixduels.PluginTestBase;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.bukkit.Location;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryView;

class PartyJobsTest extends PluginTestBase {

    static void show(CraftPlayer p) {
        server.runOnMain(() -> {
            Inventory top = p.getOpenInventory().getTopInventory();
            System.out.println("VIEW " + p.getOpenInventory().getTitle() + " type=" + top.getType() + " size=" + top.getSize());
            for (int i = 0; i < top.getSize(); i++) {
                ItemStack it = top.getItem(i);
                if (it != null) System.out.println("  " + i + ": " + it.getType() + " " + (it.hasItemMeta() ? it.getItemMeta().getDisplayName() + " " + it.getItemMeta().getLore() : ""));
            }
        });
    }

    static void click(CraftPlayer p, int slot) { click(p, slot, ClickType.LEFT); }
    static void click(CraftPlayer p, int slot, ClickType type) {
        server.runOnMain(() -> ((CraftInventoryView) p.getOpenInventory()).click(slot, type));
        server.tick(2);
    }
    static void sneakAt(CraftPlayer p, double x, double y, double z) {
        server.runOnMain(() -> p.teleport(new Location(p.getWorld(), x, y, z)));
        server.runOnMain(() -> p.setSneaking(true)); server.tick(4);
        server.runOnMain(() -> p.setSneaking(false)); server.tick(4);
    }

    @Test
    void explore() {
        CraftPlayer a = join("Leader", false);
        CraftPlayer b = join("Bob", false);
        CraftPlayer c = join("Carl", false);
        for (int i = 0; i < 20; i++) { server.tick(10); System.out.println("CACHED " + i + " " + com.norsavo.phoenixduels.Duels.getPlayersManager().getPlayers().keySet());
          if (i == 5) Thread.getAllStackTraces().forEach((t, st) -> { if (t.getName().contains("Async") || t.getName().contains("Server")) { System.out.println("THREAD " + t.getName()); for (StackTraceElement e : st) System.out.println("   " + e); } }); }
        a.chat("/party"); server.tick(2);
        click(a, 12); show(a);
        click(a, 37); show(a);
        click(a, 10); show(a);
        System.out.println("MSG " + messages(a));
        System.out.println("MSGB " + messages(b));
        b.chat("/party accept Leader"); server.tick(2);
        a.chat("/party"); server.tick(2); show(a);
        System.out.println("MSG " + messages(a));
        System.out.println("MSGB " + messages(b));
    }
}
