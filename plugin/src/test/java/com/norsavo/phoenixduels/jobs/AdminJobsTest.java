package com.norsavo.phoenixduels.jobs;

import com.norsavo.phoenixduels.PluginTestBase;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryView;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class AdminJobsTest extends PluginTestBase {

    static void show(CraftPlayer p) {
        server.runOnMain(() -> {
            Inventory top = p.getOpenInventory().getTopInventory();
            System.out.println("VIEW " + p.getOpenInventory().getTitle() + " type=" + top.getType() + " size=" + top.getSize());
            for (int i = 0; i < top.getSize(); i++) {
                ItemStack it = top.getItem(i);
                if (it != null && !it.getType().name().contains("BLACK_STAINED")) System.out.println("  " + i + ": " + it.getType() + " " + (it.hasItemMeta() ? it.getItemMeta().getDisplayName() + " " + it.getItemMeta().getLore() : ""));
            }
        });
        System.out.println("MSG " + messages(p)); p.getReceivedMessages().clear();
    }
    static void run(CraftPlayer p, String... steps) {
        for (String s : steps) {
            System.out.println(">>> " + s);
            if (s.startsWith("/")) p.chat(s);
            else if (s.startsWith("chat:")) p.chat(s.substring(5));
            else { String[] a = s.split(":"); server.runOnMain(() -> ((CraftInventoryView) p.getOpenInventory()).click(Integer.parseInt(a[0]), a.length > 1 ? ClickType.valueOf(a[1]) : ClickType.LEFT)); }
            server.tick(3);
            show(p);
        }
    }

    @Test
    void explore() {
        CraftPlayer a = join("Admin", true);
        server.tick(40);
        a.chat("/phoenixduels editor"); server.tick(5);
        server.runOnMain(() -> { try {
          com.norsavo.phoenixduels.registry.MenuRegistry r = com.norsavo.phoenixduels.registry.MenuRegistry.getInstance();
          for (String k : r.getEditableMenuKeys()) {
            var c = r.copyMenu(k);
            int named = 0;
            for (Class<?> cl = c.getClass(); cl != null; cl = cl.getSuperclass()) for (var f : cl.getDeclaredFields()) if (com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration.ItemConfiguration.class.isAssignableFrom(f.getType())) named++;
            System.out.println("MENU " + k + " " + c.getClass().getSimpleName() + " items=" + c.getItems().keySet() + " named=" + named);
          }
        } catch (Exception e) { e.printStackTrace(); } });
        for (String c : new String[]{"/phoenixduels set kills Admin 5", "/phoenixduels reset Admin"}) {
            a.chat(c);
            for (int i = 0; i < 20; i++) { server.tick(1); try { Thread.sleep(50); } catch (Exception e) {} }
            System.out.println("### " + c + "\n" + messages(a)); a.getReceivedMessages().clear();
        }
        for (java.io.File f : platform.getDataFolder().listFiles()) System.out.println("FILE " + f.getName() + (f.isDirectory() ? " " + java.util.Arrays.toString(f.list()) : ""));
        try { System.out.println(new String(java.nio.file.Files.readAllBytes(new java.io.File(platform.getDataFolder(), "modes/classic.yml").toPath()))); } catch (Exception e) { e.printStackTrace(); }
    }
}
