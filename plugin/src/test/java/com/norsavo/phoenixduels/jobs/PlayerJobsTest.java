/*
 * End-to-end checks of the player-facing duel features on one arena that the admin builds through
 * the editor menus before any test runs. Each test joins fresh players, drives them only through
 * chat commands, menu clicks and fired events, and reads the results back from their chat log,
 * open menu, inventory and position. The static helpers form one sequence that tests reuse: player
 * waits for loaded data, queue walks the queue menus, startMatch waits for the countdown and
 * checks both are in the arena, and finish kills the loser and waits until both have left. An
 * after-each sweep deletes any match still running, so one failed test does not block the arena
 * for the next.
 */
package com.norsavo.phoenixduels.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PluginTestBase;
import com.norsavo.phoenixduels.handler.LostItemsHandler;
import com.norsavo.phoenixduels.managers.players.layouts.KitLayoutModelHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The player jobs (Bedrock forms are in IntegrationJobsTest), played on a map that an admin set up in the editor. */
class PlayerJobsTest extends PluginTestBase {

    /**
     * Runs once for the class, so every test shares the same arena and the Admin player who built
     * it.
     */
    @BeforeAll
    static void setUpArena() {
        createArena(join("Admin", true));
    }

    /** /phoenixduels createMap, then the editor's free-mode wizard: regions, two team spawns, template, allowed mode. */
    static void createArena(CraftPlayer admin) {
        // The map must exist before the editor's Maps list can offer it for the click that
        // follows.
        admin.chat("/phoenixduels createMap arena");
        editor(admin);
        click(admin, "Maps");
        click(admin, "arena");
        // The first two points are the region's opposite corners, which inArena mirrors on X and Z
        // (80 to 120); the last two are the two team spawns inside that region.
        freeModeArena(admin, new double[]{80, 50, 80}, new double[]{120, 90, 120}, new double[]{90, 64, 100}, new double[]{110, 64, 100});
        click(admin, "Create template");
        click(admin, "Allowed Modes");
        click(admin, "Allow Mode");
        // Allowing the classic mode lets the queue helper's "Classic" choice send players to this
        // arena.
        click(admin, "Id: classic");
        admin.closeInventory();
    }

    /** A test that failed mid-match leaves the arena free for the next. */
    @AfterEach
    void endMatches() {
        // The matches are copied into a new list first, so deleting them does not change the map
        // that is being iterated; the deletion runs on the main thread like the plugin's own work.
        server.runOnMain(() -> new ArrayList<>(Duels.getMatchsManager().getMatchs().values()).forEach(Duels.getMatchsManager()::deleteMatch));
    }

    /** The player joins and ticks pass until their data has loaded. */
    static CraftPlayer player(String name) {
        CraftPlayer player = join(name, false);
        // Tests that read stats, ratings or layouts need the cached data, so the player is
        // returned only once the cache holds it.
        until(() -> Duels.getPlayersManager().getPlayerIfCached(player, true) != null, 5000);
        return player;
    }

    /** The open menu: each item's material, amount, name and lore, by slot. */
    static String view(CraftPlayer p) {
        // Air slots map to null and so drop out of the text. Lore lines are joined with " / "
        // after a " | ", so a blank lore line shows as a double slash, as in "Unranked Stats |
        // (Statistics update every 60 seconds) /  / Total Wins: 1".
        return menuText(p, true, it -> it.getType() == Material.AIR ? null
                : it.getType() + " " + it.getAmount() + " " + name(it) + (lore(it, " / ") == null ? "" : " | " + lore(it, " / ")));
    }

    /** The line of the open menu that shows the named item, with its lore. */
    static String item(CraftPlayer p, String name) {
        // When no line contains the name, the whole menu is returned, so a failed contains check
        // still prints everything that was on screen.
        return Arrays.stream(view(p).split("\n")).filter(line -> line.contains(name)).findFirst().orElse(view(p));
    }

    /**
     * Follows the menu path from the queue command through the queue type, the Solo team size and
     * the Classic mode; the type is whatever button text the caller passes.
     */
    static void queue(CraftPlayer p, String type) {
        p.chat("/queue");
        click(p, type);
        click(p, "Solo");
        click(p, "Classic");
    }

    static boolean inArena(CraftPlayer p) {
        Location at = p.getLocation();
        // Only X and Z are checked against the arena corners, so height does not matter; a spawn
        // at 90, 64, 100 counts as inside.
        return at.getX() >= 80 && at.getX() <= 120 && at.getZ() >= 80 && at.getZ() <= 120;
    }

    static void await(CraftPlayer p, String text) {
        // The assert after the wait makes a timeout fail with the player's full chat log, not just
        // a false.
        until(() -> messages(p).contains(text), 5000);
        assertTrue(messages(p).contains(text), messages(p));
    }

    /** Both queue for unranked Classic and are matched into the arena. */
    static void startMatch(CraftPlayer a, CraftPlayer b) {
        queue(a, "Unranked");
        queue(b, "Unranked");
        // Only the first player's countdown is awaited, and then both positions are checked, so a
        // match that teleported only one of them still fails.
        await(a, "The fight starts in");
        assertTrue(inArena(a) && inArena(b), a.getLocation() + " " + b.getLocation());
    }

    /** The countdown passes, the loser is killed and the match ends with both back out of the arena. */
    static void finish(CraftPlayer winner, CraftPlayer loser) {
        await(winner, "The match has started.");
        // The damage far exceeds any health and names the winner as the damager, so the kill ends
        // the match in the winner's favour; it runs on the main thread like a real hit.
        server.runOnMain(() -> loser.damage(1000, winner));
        await(winner, winner.getName() + " won the match!");
        // Waiting until both are out of the arena keeps the next match from starting while this
        // one is still being torn down.
        until(() -> !inArena(winner) && !inArena(loser), 5000);
    }

    @Test
    void queuesUnrankedAndRankedThenGetsMatched() {
        CraftPlayer alice = player("Alice"), bob = player("Bob");
        // The ranked queue is left again before the unranked match, so only the unranked queue can
        // pair the two players.
        queue(alice, "Play Ranked");
        assertTrue(messages(alice).contains("You joined the queue for §fClassic"), messages(alice));
        alice.chat("/queue leave");
        assertTrue(messages(alice).contains("left the queue"), messages(alice));
        alice.chat("/queue foo");
        // An unknown argument is refused with the usage text as the last message.
        assertTrue(messages(alice).endsWith("Usage:\n§f/queue [leave] §7- open the queues, or leave the queue"), messages(alice));

        startMatch(alice, bob);
        assertTrue(messages(bob).contains("Preparing the arena"), messages(bob));
        // With no saved layout, the kit's sword sits in the first hotbar slot; the kit editor test
        // checks the moved case.
        assertEquals(Material.DIAMOND_SWORD, alice.getInventory().getItem(0).getType());
        finish(alice, bob);
        assertFalse(inArena(alice));
    }

    @Test
    void spectatesByCommandAndFromTheOngoingMatchesMenu() {
        CraftPlayer carl = player("Carl"), dina = player("Dina"), sam = player("Sam"), tina = player("Tina");
        startMatch(carl, dina);
        // The apples are given before spectating, so the last check can show the player's own
        // items come back once spectating ends.
        server.runOnMain(() -> sam.getInventory().addItem(new ItemStack(Material.APPLE, 2)));
        sam.chat("/spectate Carl");
        assertTrue(messages(carl).contains("Sam is now spectating."), messages(carl) + messages(sam));
        assertTrue(inArena(sam));
        assertEquals(GameMode.ADVENTURE, sam.getGameMode());
        // the hotbar's compass opens the list of fighters; picking one teleports there
        server.runOnMain(() -> server.getPluginManager().callEvent(new PlayerInteractEvent(sam, Action.RIGHT_CLICK_AIR, sam.getItemInHand(), null, BlockFace.SELF)));
        click(sam, "Dina");
        // Equal X is taken as proof that the spectator was teleported to the chosen fighter.
        assertEquals(dina.getLocation().getX(), sam.getLocation().getX());

        tina.chat("/duelmatches");
        // The ongoing-matches menu lists the mode with its players as lore lines, one "- name"
        // entry for each fighter.
        assertTrue(view(tina).contains("Classic | Players: /") && view(tina).contains("- Carl") && view(tina).contains("- Dina"), view(tina));
        click(tina, "Classic");
        assertTrue(messages(carl).contains("Tina is now spectating."), messages(carl));
        assertTrue(inArena(tina));
        finish(carl, dina);
        until(() -> !inArena(sam), 5000);
        // The spectator's inventory is checked only after they have left the arena, once it has
        // been given back.
        assertTrue(sam.getInventory().contains(new ItemStack(Material.APPLE, 2)), Arrays.toString(sam.getInventory().getContents()));
    }

    @Test
    void showsOwnAndOtherStatsAndTheLeaderboard() {
        CraftPlayer erin = player("Erin"), finn = player("Finn"), admin = (CraftPlayer) server.getPlayer("Admin");
        startMatch(erin, finn);
        finish(erin, finn);
        // Joining a task that does nothing waits for the database work queued before it, so the
        // stats read below include this match.
        Duels.getDatabaseProvider().later(() -> null).join(); // the match history is written
        erin.chat("/stats"); // the first look shows the totals
        assertTrue(view(erin).contains("Unranked Stats | (Statistics update every 60 seconds) /  / Total Wins: 1 / Win Streak: 1"), view(erin));
        erin.chat("/stats Finn");
        // A regular player may view only their own stats; the same command succeeds for the admin
        // below.
        assertTrue(messages(erin).endsWith("You are not allowed to use this command."), messages(erin));

        admin.chat("/stats Finn");
        // Another player's stats are loaded before the menu fills, so the test waits for the text
        // instead of reading the menu at once.
        until(() -> view(admin).contains("Total Losses"), 5000);
        assertTrue(view(admin).contains("Total Losses: 1 / Loss Streak: 1"), view(admin));
        click(admin, "Leaderboard");
        click(admin, "Filter by match");
        // The leaderboard filtered by match also fills after a load, hence the wait for the
        // winner's name.
        until(() -> view(admin).contains("Erin"), 5000);
        assertTrue(view(admin).contains("Erin | (Leaderboard update every 60 seconds) /  / Total Wins: 1"), view(admin));
    }

    @Test
    void turnsDuelAndPartyRequestsOffAndOn() {
        CraftPlayer gina = player("Gina"), hank = player("Hank");
        gina.chat("/toggleduelrequest");
        assertTrue(messages(gina).endsWith("You no longer take duel requests."), messages(gina));
        hank.chat("/duel Gina");
        // The refusal is the sender's last message, so the duel is blocked before any set-up menu
        // opens.
        assertTrue(messages(hank).endsWith("That player does not take duel requests right now."), messages(hank));

        gina.chat("/duelsettings");
        assertTrue(item(gina, "Duels Request").contains("Is Rejecting: yes"), view(gina));
        assertTrue(item(gina, "Party Request").contains("Is Rejecting: no"), view(gina));
        // Clicking the Party Request item flips its setting, and the menu redraws with the new
        // value in place.
        click(gina, "Party Request");
        assertTrue(item(gina, "Party Request").contains("Is Rejecting: yes"), view(gina));
        hank.chat("/party create");
        hank.chat("/party invite Gina");
        // Party invitations are blocked by the menu toggle alone; the duel toggle was changed by
        // command.
        assertTrue(messages(hank).endsWith("Gina does not take party invitations."), messages(hank));

        // Turning duel requests back on from the menu undoes the earlier command, and a new duel
        // then opens the set-up menu.
        click(gina, "Duels Request");
        assertTrue(item(gina, "Duels Request").contains("Is Rejecting: no"), view(gina));
        hank.chat("/duel Gina");
        assertTrue(view(hank).startsWith("ᴄʀᴇᴀᴛᴇ ᴅᴜᴇʟ - Gina"), view(hank)); // the duel set-up menu
    }

    @Test
    void recoversLostItems() {
        CraftPlayer ivan = player("Ivan");
        // bet winnings that did not fit in Ivan's inventory
        server.runOnMain(() -> LostItemsHandler.addLostItem(ivan.getUniqueId(), new ItemStack(Material.DIAMOND, 3)));
        // Quitting and joining again with the same name gives the same player a fresh join, which
        // is when the notice about items to take back is sent.
        server.quit(ivan);
        CraftPlayer back = player("Ivan");
        await(back, "You have items to take back: §f/lostitems");
        back.chat("/lostitems");
        // The item's line carries its material name, which is the text the click looks for.
        click(back, "DIAMOND");
        assertTrue(messages(back).endsWith("Item retrieved successfully."), messages(back));
        assertTrue(back.getInventory().contains(new ItemStack(Material.DIAMOND, 3)));
    }

    @Test
    void kitEditorIsPremiumAndASavedLayoutIsUsedInTheMatch() {
        CraftPlayer jill = player("Jill"), kurt = player("Kurt");
        jill.chat("/kiteditor");
        // A plain player is refused the editor, so the layout below is put straight into the
        // cache.
        assertTrue(messages(jill).contains("Kit Editor is a Premium feature."), messages(jill));
        // the layout the premium editor saves: the sword moved from the first hotbar slot to the fifth
        server.runOnMain(() -> {
            // The -1 id marks a layout that has not been saved; the mapping uses one-based slots,
            // so slot 1 to slot 5 moves the sword from index 0 to index 4.
            KitLayoutModelHolder layout = new KitLayoutModelHolder(-1, jill.getUniqueId(), "classic");
            layout.addSlotMapping(1, 5);
            // The layout is stored under the mode id "classic" before the match starts, so it is
            // applied when the kit is handed out.
            Duels.getPlayersManager().getCachedDataNow(jill).getLayoutsHolder().put("classic", layout);
        });
        startMatch(jill, kurt);
        assertEquals(Material.DIAMOND_SWORD, jill.getInventory().getItem(4).getType());
        // The opponent has no layout and so keeps the kit's default order.
        assertEquals(Material.DIAMOND_SWORD, kurt.getInventory().getItem(0).getType());
        finish(jill, kurt);
    }

    @Test
    void previewsAModesKitBeforeQueueing() {
        CraftPlayer lena = player("Lena");
        lena.chat("/queue");
        click(lena, "Play Unranked");
        click(lena, "Solo");
        // A right click on the mode opens its kit preview instead of joining the queue.
        click(lena, "Classic", ClickType.RIGHT);
        assertTrue(view(lena).startsWith("Kit Preview"), view(lena));
        // Preview items carry a tag naming where they go: the hotbar for the sword, the armour
        // slots for the helmet.
        assertTrue(view(lena).contains("DIAMOND_SWORD 1 Diamond Sword (hotbar)"), view(lena));
        assertTrue(view(lena).contains("DIAMOND_HELMET 1 Diamond Helmet (armour)"), view(lena));
        click(lena, "Go Back");
        assertTrue(view(lena).startsWith("Unranked - Select mode"), view(lena));
    }

    @Test
    void chatsInPartyAndMatchWithTheirFormats() {
        CraftPlayer otto = player("Otto"), pia = player("Pia"), quin = player("Quin");
        otto.chat("/party create");
        otto.chat("/party invite Pia");
        pia.chat("/party accept Otto");
        otto.chat("/party chat hi all");
        assertTrue(messages(pia).endsWith("§7[Party] §fOtto§7: §fhi all"), messages(pia));
        otto.chat("/party chat");
        // Party chat with no message falls through to the party usage text.
        assertTrue(messages(otto).contains("Usage:\n§f/party [create|info|leave|disband|chat <message>|"), messages(otto));
        // The party is disbanded before the match, so the chat below goes through match chat and
        // not party chat.
        otto.chat("/party disband");

        startMatch(otto, pia);
        otto.chat("gg");
        // Plain chat during a match uses the arena format and goes back to the sender.
        assertTrue(messages(otto).endsWith("§8[§a§lArena§8] §eOtto§8: §fgg"), messages(otto));
        // Match chat reaches only the sender's team; in a solo match the opponent is on the other
        // team and gets nothing.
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
        // Each of the three teaser messages must appear in the log, whatever order they arrived
        // in.
        for (String feature : List.of("Kill Effects", "Armor Trims", "Match History"))
            assertTrue(messages(rosa).contains("§e" + feature + " is a Premium feature.\n§7Upgrade at the store.\n§7Store: §f"), messages(rosa));
    }
}
