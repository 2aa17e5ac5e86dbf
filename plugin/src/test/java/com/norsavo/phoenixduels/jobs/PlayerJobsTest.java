package com.norsavo.phoenixduels.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.PluginTestBase;
import com.norsavo.phoenixduels.handler.LostItemsHandler;
import com.norsavo.phoenixduels.managers.players.layouts.KitLayoutModelHolder;
import com.norsavo.phoenixduels.Duels;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryView;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.BedrockClients;

/** The player jobs (jobs.md §F 4, 7-15), played on a map that an admin set up in the editor. */
class PlayerJobsTest extends PluginTestBase {

    @BeforeAll
    static void setUpArena() {
        createArena(join("Admin", true));
    }

    /** /phoenixduels createMap, then the editor's free-mode wizard: regions, two team spawns, template, allowed mode. */
    static void createArena(CraftPlayer admin) {
        admin.chat("/phoenixduels createMap arena");
        admin.chat("/phoenixduels editor"); // the Lite welcome book first
        admin.chat("/phoenixduels editor");
        click(admin, "Maps");
        click(admin, "arena");
        click(admin, "Free Mode");
        click(admin, "Universal Region");
        sneakAt(admin, 80, 50, 80);
        sneakAt(admin, 120, 90, 120);
        for (String team : List.of("First Team", "Second Team")) {
            click(admin, team);
            click(admin, "Add Location");
            sneakAt(admin, team.startsWith("First") ? 90 : 110, 64, 100);
            click(admin, "Go Back");
        }
        click(admin, "Create template");
        click(admin, "Allowed Modes");
        click(admin, "Allow Mode");
        click(admin, "Id: classic");
        admin.closeInventory();
    }

    static CraftPlayer player(String name) {
        CraftPlayer player = join(name, false);
        server.tick(5); // the player's data loads
        return player;
    }

    static String view(CraftPlayer p) {
        return server.runOnMain(() -> {
            StringBuilder b = new StringBuilder(ChatColor.stripColor(p.getOpenInventory().getTitle()) + "\n");
            Inventory top = p.getOpenInventory().getTopInventory();
            for (int i = 0; i < top.getSize(); i++) {
                ItemStack it = top.getItem(i);
                if (it == null || it.getType() == Material.AIR) continue;
                b.append(i).append(": ").append(it.getType()).append(' ').append(it.getAmount()).append(' ')
                        .append(it.hasItemMeta() && it.getItemMeta().hasDisplayName() ? ChatColor.stripColor(it.getItemMeta().getDisplayName()) : "");
                if (it.hasItemMeta() && it.getItemMeta().hasLore()) b.append(" | ").append(ChatColor.stripColor(String.join(" / ", it.getItemMeta().getLore())));
                b.append("\n");
            }
            return b.toString();
        });
    }

    static void click(CraftPlayer p, String name, ClickType type) {
        int slot = server.runOnMain(() -> {
            Inventory top = p.getOpenInventory().getTopInventory();
            for (int i = 0; i < top.getSize(); i++) {
                ItemStack it = top.getItem(i);
                if (it != null && (it.getType().name().equals(name) || it.hasItemMeta() && it.getItemMeta().hasDisplayName()
                        && ChatColor.stripColor(it.getItemMeta().getDisplayName()).contains(name))) return i;
            }
            return -1;
        });
        if (slot < 0) throw new AssertionError("no " + name + " in " + view(p));
        server.runOnMain(() -> ((CraftInventoryView) p.getOpenInventory()).click(slot, type));
        server.tick(1);
    }

    static void click(CraftPlayer p, String name) {
        click(p, name, ClickType.LEFT);
    }

    static void sneakAt(CraftPlayer p, double x, double y, double z) {
        server.runOnMain(() -> p.teleport(new Location(p.getWorld(), x, y, z)));
        server.tick(2);
        p.setSneaking(true);
        server.tick(4);
        p.setSneaking(false);
        server.tick(2);
    }

    static void queue(CraftPlayer p, String type) {
        p.chat("/queue");
        click(p, type);
        click(p, "Solo");
        click(p, "Classic");
    }

    static boolean inArena(CraftPlayer p) {
        Location at = p.getLocation();
        return at.getX() >= 80 && at.getX() <= 120 && at.getZ() >= 80 && at.getZ() <= 120;
    }

    /** Both queue for unranked Classic and are matched into the arena. */
    static void startMatch(CraftPlayer a, CraftPlayer b) {
        queue(a, "Unranked");
        queue(b, "Unranked");
        server.tick(25);
        assertTrue(inArena(a) && inArena(b), a.getLocation() + " " + b.getLocation());
    }

    /** The countdown passes, the loser is killed and the match ends. */
    static void finish(CraftPlayer winner, CraftPlayer loser) {
        server.tick(210);
        server.runOnMain(() -> loser.damage(1000, winner));
        server.tick(200);
        assertTrue(messages(winner).contains(winner.getName() + " won the match!"), messages(winner));
    }

    @Test
    void queuesUnrankedAndRankedThenGetsMatched() {
        CraftPlayer alice = player("Alice"), bob = player("Bob");
        queue(alice, "Play Ranked");
        assertTrue(messages(alice).contains("You joined the queue for §fClassic"), messages(alice));
        alice.chat("/queue leave");
        assertTrue(messages(alice).contains("left the queue"), messages(alice));

        queue(alice, "Play Unranked");
        queue(bob, "Play Unranked");
        server.tick(25);
        assertTrue(messages(bob).contains("Preparing the arena"), messages(bob));
        assertTrue(inArena(alice) && inArena(bob), alice.getLocation() + " " + bob.getLocation());
        server.tick(20);
        assertEquals(Material.DIAMOND_SWORD, alice.getInventory().getItem(0).getType());
        finish(alice, bob);
        assertFalse(inArena(alice));
    }

    @Test
    void spectatesByCommandAndFromTheOngoingMatchesMenu() {
        CraftPlayer carl = player("Carl"), dina = player("Dina"), sam = player("Sam"), tina = player("Tina");
        startMatch(carl, dina);
        sam.chat("/spectate Carl");
        assertTrue(messages(carl).contains("Sam is now spectating."), messages(carl));
        assertTrue(inArena(sam));
        assertEquals(GameMode.ADVENTURE, sam.getGameMode());

        tina.chat("/duelmatches");
        assertTrue(view(tina).contains("Classic | Players: / - Carl / - Dina"), view(tina));
        click(tina, "Classic");
        assertTrue(messages(carl).contains("Tina is now spectating."), messages(carl));
        assertTrue(inArena(tina));
        finish(carl, dina);
    }

    @Test
    void showsOwnAndOtherStatsAndTheLeaderboard() {
        CraftPlayer erin = player("Erin"), finn = player("Finn"), admin = (CraftPlayer) server.getPlayer("Admin");
        startMatch(erin, finn);
        finish(erin, finn);
        erin.chat("/stats"); // the first look starts the read of the stats
        server.tick(5);
        erin.chat("/stats");
        assertTrue(view(erin).contains("Unranked Stats | (Statistics update every 60 seconds) /  / Total Wins: 1 / Win Streak: 1"), view(erin));
        erin.chat("/stats Finn");
        assertTrue(messages(erin).endsWith("You are not allowed to use this command."), messages(erin));

        admin.chat("/stats Finn");
        server.tick(5);
        assertTrue(view(admin).contains("Total Losses: 1 / Loss Streak: 1"), view(admin));
        click(admin, "Leaderboard");
        click(admin, "Filter by match");
        server.tick(5);
        assertTrue(view(admin).contains("Erin"), view(admin));
    }

    @Test
    void turnsDuelAndPartyRequestsOffAndOn() {
        CraftPlayer gina = player("Gina"), hank = player("Hank");
        gina.chat("/toggleduelrequest");
        assertTrue(messages(gina).endsWith("You no longer take duel requests."), messages(gina));
        hank.chat("/duel Gina");
        assertTrue(messages(hank).endsWith("That player does not take duel requests right now."), messages(hank));

        gina.chat("/duelsettings");
        System.out.println(view(gina));
        click(gina, "Party Request");
        System.out.println(view(gina));
        hank.chat("/party create");
        hank.chat("/party invite Gina");
        assertTrue(messages(hank).endsWith("Gina does not take party invitations."), messages(hank));
    }

    @Test
    void recoversLostItems() {
        CraftPlayer ivan = player("Ivan");
        // bet winnings that did not fit in Ivan's inventory
        server.runOnMain(() -> LostItemsHandler.addLostItem(ivan.getUniqueId(), new ItemStack(Material.DIAMOND, 3)));
        server.quit(ivan);
        CraftPlayer back = player("Ivan");
        server.tick(70);
        assertTrue(messages(back).contains("You have items to take back: §f/lostitems"), messages(back));
        back.chat("/lostitems");
        click(back, "DIAMOND");
        assertTrue(messages(back).endsWith("Item retrieved successfully."), messages(back));
        assertTrue(back.getInventory().contains(Material.DIAMOND, 3));
    }

    @Test
    void kitEditorIsPremiumAndASavedLayoutIsUsedInTheMatch() {
        CraftPlayer jill = player("Jill"), kurt = player("Kurt");
        jill.chat("/kiteditor");
        assertTrue(messages(jill).contains("Kit Editor is a Premium feature."), messages(jill));
        // the layout the premium editor saves: the sword moved from the first hotbar slot to the fifth
        server.runOnMain(() -> {
            KitLayoutModelHolder layout = new KitLayoutModelHolder(-1, jill.getUniqueId(), "classic");
            layout.addSlotMapping(1, 5);
            Duels.getPlayersManager().getCachedDataNow(jill).getLayoutsHolder().put("classic", layout);
        });
        startMatch(jill, kurt);
        server.tick(20);
        assertEquals(Material.DIAMOND_SWORD, jill.getInventory().getItem(4).getType());
        assertEquals(Material.DIAMOND_SWORD, kurt.getInventory().getItem(0).getType());
        finish(jill, kurt);
    }

    @Test
    void previewsAModesKitBeforeQueueing() {
        CraftPlayer lena = player("Lena");
        lena.chat("/queue");
        click(lena, "Play Unranked");
        click(lena, "Solo");
        click(lena, "Classic", ClickType.RIGHT);
        assertTrue(view(lena).startsWith("Kit Preview"), view(lena));
        assertTrue(view(lena).contains("DIAMOND_SWORD 1 Diamond Sword (hotbar)"), view(lena));
        assertTrue(view(lena).contains("DIAMOND_HELMET 1 Diamond Helmet (armour)"), view(lena));
        click(lena, "Go Back");
        assertTrue(view(lena).startsWith("Unranked - Select mode"), view(lena));
    }

    @Test
    void bedrockPlayersGetFormsAndMaySwitchToChestMenus() {
        CraftPlayer java = player("Mona");
        java.chat("/phoenixduels forms");
        assertTrue(messages(java).endsWith("This is only for Bedrock players."), messages(java));

        BedrockClients.mark("Nico");
        CraftPlayer nico = player("Nico");
        nico.chat("/stats");
        assertEquals(1, BedrockClients.pending(nico.getUniqueId()).size());
        System.out.println(BedrockClients.pending(nico.getUniqueId()).get(0).describe());
        assertFalse(view(nico).contains("Your Stats"), view(nico));
        nico.chat("/phoenixduels forms");
        System.out.println(messages(nico));
        nico.chat("/stats");
        assertTrue(view(nico).contains("Your Stats"), view(nico));
    }

    @Test
    void chatsInPartyAndMatchWithTheirFormats() {
        CraftPlayer otto = player("Otto"), pia = player("Pia"), quin = player("Quin");
        otto.chat("/party create");
        otto.chat("/party invite Pia");
        pia.chat("/party accept Otto");
        otto.chat("/party chat hi all");
        assertTrue(messages(pia).endsWith("§7[Party] §fOtto§7: §fhi all"), messages(pia));
        otto.chat("/party disband");

        startMatch(otto, pia);
        otto.chat("gg");
        assertTrue(messages(otto).endsWith("§8[§a§lArena§8] §eOtto§8: §fgg"), messages(otto));
        assertFalse(messages(pia).contains("gg"), messages(pia)); // the other team
        assertFalse(messages(quin).contains("gg"), messages(quin)); // not in the match
        finish(otto, pia);
    }

    @Test
    void cosmeticCommandsShowThePremiumTeasers() {
        CraftPlayer rosa = player("Rosa");
        rosa.chat("/killeffects");
        rosa.chat("/trims");
        rosa.chat("/matchhistory");
        System.out.println(messages(rosa));
    }
}
