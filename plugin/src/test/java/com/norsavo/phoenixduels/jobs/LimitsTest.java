/*
 * Checks that the Lite edition stops at five modes and five kits, whichever way a sixth is
 * attempted: a chat command, the editor's Add button, or importing a preset. Each test first tops
 * the count up to five from whatever earlier tests left, asserts that the extra one is refused and
 * never created, and then deletes only the entries it added so later tests see the count they
 * started with. The player, editor and file helpers come statically from AdminJobsTest.
 */
package com.norsavo.phoenixduels.jobs;

import static com.norsavo.phoenixduels.jobs.AdminJobsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PluginTestBase;
import com.norsavo.phoenixduels.registry.ModePresetRegistry;
import com.norsavo.phoenixduels.registry.preset.ModePreset;

import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.inventory.InventoryType;
import org.junit.jupiter.api.Test;

/** The Lite caps on modes and kits (5 each), by command, in the editor and on preset import. */
class LimitsTest extends PluginTestBase {

    @Test
    void liteStopsAtFiveModes() throws Exception {
        CraftPlayer admin = admin("ModeLimit");
        // Starts at the current count, so only the missing modes are made: with 2 existing, it
        // creates extra2, extra3 and extra4; with 5 or more, it creates none.
        for (int i = Duels.getModesManager().countModes(); i < 5; i++)
            assertSays(admin, "/phoenixduels createMode extra" + i, "Created");
        assertSays(admin, "/phoenixduels createMode sixth", "The free edition allows 5 modes.");
        // The refusal comes with a Premium teaser, and the check strips colours because the teaser
        // text is coloured.
        assertTrue(ChatColor.stripColor(messages(admin)).contains("Unlimited Modes is a Premium feature"), messages(admin));
        assertNull(Duels.getModesManager().getModeOrNull("sixth"));

        editor(admin);
        click(admin, "Modes");
        assertEquals("§6Add", admin.getOpenInventory().getTopInventory().getItem(slot(admin, "Add")).getItemMeta().getDisplayName()); // gold: locked
        click(admin, "Add");
        assertEquals(InventoryType.CRAFTING, admin.getOpenInventory().getType(), "the teaser closes the editor");
        assertTrue(ChatColor.stripColor(messages(admin)).contains("Unlimited Modes is a Premium feature"), messages(admin));

        // Registering the preset runs on the main thread, and a Runnable cannot throw checked
        // exceptions, so a failure from parse is rethrown unchecked and fails the test.
        server.runOnMain(() -> {
            try {
                ModePresetRegistry.register(ModePreset.parse("sumo", "ExtraModes", "mode: {}\nkit: {}\n"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Importing counts against the same cap as createMode, so the preset's mode is never
        // added.
        assertSays(admin, "/phoenixduels importMode sumo", "The free edition allows 5 modes.");
        assertNull(Duels.getModesManager().getModeOrNull("sumo"));

        // Cleans up only the extraN modes that exist, deleting each with the confirm suffix, and
        // drops the kit that came with it.
        for (int i = 0; i < 5; i++) {
            if (Duels.getModesManager().getModeOrNull("extra" + i) == null) continue;
            admin.chat("/phoenixduels deleteMode extra" + i + " confirm");
            dropKit("extra" + i);
        }
    }

    @Test
    void liteStopsAtFiveKits() {
        CraftPlayer admin = admin("KitLimit");
        editor(admin);
        click(admin, "Kits");
        // Same top-up as for modes, but through the editor: Add, type the Identifier, then Go Back
        // to the kit list for the next round.
        for (int i = Duels.getKitsManager().countKits(); i < 5; i++) {
            click(admin, "Add");
            click(admin, "Identifier");
            type(admin, "kit" + i);
            click(admin, "Go Back");
        }
        assertEquals(5, Duels.getKitsManager().countKits());
        assertEquals("§6Add", admin.getOpenInventory().getTopInventory().getItem(slot(admin, "Add")).getItemMeta().getDisplayName()); // gold: locked
        click(admin, "Add");
        assertTrue(ChatColor.stripColor(messages(admin)).contains("Unlimited Kits is a Premium feature"), messages(admin));
        assertEquals(5, Duels.getKitsManager().countKits());

        // A new mode comes with its own kit: with no room for the kit, no mode is made either.
        assertSays(admin, "/phoenixduels createMode nokit", "The free edition allows 5 kits.");
        // The refusal must come from the kit cap, not the mode cap, and it must not fall through
        // to a generic error.
        assertTrue(ChatColor.stripColor(messages(admin)).contains("Unlimited Kits is a Premium feature"), messages(admin));
        assertFalse(messages(admin).contains("Something went wrong"), messages(admin));
        assertNull(Duels.getModesManager().getModeOrNull("nokit"));
        // file() is expected to give an empty string here, so no mode file was written for the
        // refused mode.
        assertEquals("", file("modes/nokit.yml"));

        for (int i = 0; i < 5; i++)
            if (Duels.getKitsManager().getKitOrNull("kit" + i) != null) dropKit("kit" + i);
    }
}
