/*
 * Drives full duels on a test server the way players would: chat commands, clicks in menus, damage
 * and ticks. The first call to arena() sets up a shared admin, lobby and map, and every later test
 * reuses them; DuelRulesTest builds on the same setup and helpers. A registered Recorder listener
 * appends each match event to EVENTS, and each player-data load to LOADED. Tests clear EVENTS
 * before the part they check. The wait helpers tick the server until a title, a position or a
 * loaded flag appears, or fail after their limit.
 */
package com.norsavo.phoenixduels.jobs;

import static org.junit.jupiter.api.Assertions.*;

import com.google.common.collect.HashBiMap;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PluginTestBase;
import com.norsavo.phoenixduels.api.events.*;
import com.norsavo.phoenixduels.managers.players.layouts.KitLayoutModelHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Duels between two players on a map the admin set up in the editor. */
class DuelJobsTest extends PluginTestBase {

    /** The match events another plugin sees, as "Event" or "Event:detail". */
    static final List<String> EVENTS = new ArrayList<>();
    /**
     * Names whose player data finished loading. player() waits for a name to appear here.
     */
    static final List<String> LOADED = new ArrayList<>();
    /**
     * Null until arena() first runs; a non-null value marks the setup as done.
     */
    static CraftPlayer admin;

    public static class Recorder implements Listener {
        @EventHandler public void on(MatchPreStartEvent e) { EVENTS.add("PreStart"); }
        @EventHandler public void on(MatchStartEvent e) { EVENTS.add("Start"); }
        /**
         * Each phase change is recorded with its new state, for example "Phase:ROUND_START".
         */
        @EventHandler public void on(MatchPhaseStartEvent e) { EVENTS.add("Phase:" + e.getNewState()); }
        @EventHandler public void on(MatchPlayerDeathEvent e) { EVENTS.add("Death:" + e.getPlayer().getName()); }
        @EventHandler public void on(MatchPlayerKillEvent e) { EVENTS.add("Kill:" + e.getKiller().getName()); }
        @EventHandler public void on(MatchPlayerLeaveEvent e) { EVENTS.add("Leave:" + e.getPlayer().getName()); }
        @EventHandler public void on(MatchPreEndEvent e) { EVENTS.add("PreEnd"); }
        @EventHandler public void on(MatchEndEvent e) { EVENTS.add("End"); }
        @EventHandler public void on(PlayerDataLoadEvent e) { LOADED.add(e.getPlayer().getName()); }
    }

    /** The admin sets the lobby at 50 64 50 and sets up map "arena" in the editor: free mode,
     *  the regions and the two team spawns given by sneaking, classic and uhc allowed, players
     *  sent to the lobby after a match. */
    static void arena() {
        // Later calls return at once and reuse the lobby, map and listener from the first call.
        if (admin != null) return;
        // The recorder is registered before anyone joins, so LOADED catches every player's data
        // load.
        server.runOnMain(() -> Bukkit.getPluginManager().registerEvents(new Recorder(), platform));
        admin = join("Admin", true);
        // The lobby is set where the admin stands. The players sent there later stand at x 50.5,
        // the block's center, which untilLobby and assertAt check.
        server.runOnMain(() -> admin.teleport(new Location(admin.getWorld(), 50, 64, 50)));
        admin.chat("/phoenixduels setLobby");
        admin.chat("/phoenixduels createMap arena");
        editor(admin);
        click(admin, "Maps");
        click(admin, "arena");
        // Region corners -20 60 -20 and 20 80 20, then the two team spawns. In the match these
        // appear as x -9.5 and 10.5 at z 0.5, the block centers.
        freeModeArena(admin, new double[]{-20, 60, -20}, new double[]{20, 80, 20}, new double[]{-10, 64, 0}, new double[]{10, 64, 0});
        click(admin, "Create template");
        click(admin, "Teleport Lobby");
        click(admin, "Allowed Modes");
        for (String mode : List.of("Classic", "UHC")) {
            click(admin, "Allow Mode");
            click(admin, mode);
        }
        // Both allowed modes are listed on the Allowed Modes page.
        assertTrue(view(admin).contains("UHC (Id: uhc)"), view(admin));
        // Sends the admin back to the lobby, out of the arena.
        server.runOnMain(() -> admin.teleport(new Location(admin.getWorld(), 50, 64, 50)));
    }

    /** The admin opens the editor's main page. */
    static void editorMain() {
        admin.chat("/phoenixduels editor"); // the page last left
        // Steps back through parent pages until the main page's title is shown.
        while (!view(admin).startsWith("Phoenix Duels"))
            click(admin, "Go Back");
    }

    /** A player joins, and time passes until its data is loaded. */
    static CraftPlayer player(String name) {
        CraftPlayer p = join(name, false);
        // Data loads on a later tick, so time passes until the Recorder has seen it.
        assertTrue(until(() -> LOADED.contains(name), 5000), name + "'s data");
        return p;
    }

    /** The names and lore of the open menu's items, by slot. */
    static String view(CraftPlayer p) {
        // Items without a display name become null. Lore lines are joined by "|", so the lines
        // "Mode:" and "(Not Selected)" read "Mode:|(Not Selected)".
        return menuText(p, false, it -> it.hasItemMeta() && it.getItemMeta().hasDisplayName()
                ? name(it) + " " + (lore(it, "|") == null ? "" : lore(it, "|")) : null);
    }

    static String title(CraftPlayer p) {
        // Title and subtitle are uncolored and joined by a space, for example "Round won" and
        // "Round 1: 1 - 0". With no title shown, this returns an empty string.
        return p.getShownTitle() == null ? "" : ChatColor.stripColor(p.getShownTitle().title() + " " + p.getShownTitle().subtitle());
    }

    /** Time passes until the round's fight begins. */
    static void untilFight(CraftPlayer p) {
        // The message is built only if the wait fails.
        assertTrue(until(() -> title(p).startsWith("FIGHT"), 5000), () -> "the fight: " + messages(p));
    }

    /** Time passes until the players are back in the lobby after their match. */
    static void untilLobby(CraftPlayer... players) {
        assertTrue(until(() -> Arrays.stream(players).allMatch(p -> p.getLocation().getX() == 50.5), 5000), "the lobby");
        server.tick(1); // the ended match is dropped at the next tick
    }

    static void kill(CraftPlayer victim, CraftPlayer killer) {
        // The damage is far above a player's health, and the killer is attributed, so death and
        // kill events name both players.
        server.runOnMain(() -> victim.damage(1000, killer));
    }

    static double balance(CraftPlayer p) {
        // Reads the balance from the Vault economy provider registered on the server.
        return Bukkit.getServicesManager().getRegistration(Economy.class).getProvider().getBalance(p);
    }

    static void assertAt(CraftPlayer p, double x, double z) {
        // A tolerance of 0.01 absorbs floating-point error in the teleport coordinates.
        assertEquals(x, p.getLocation().getX(), 0.01, p.getName() + " at " + p.getLocation());
        assertEquals(z, p.getLocation().getZ(), 0.01, p.getName() + " at " + p.getLocation());
    }

    @Test
    void challengeByCommandIsFoughtRoundByRoundToAWinnerWithMatchEventsThenBackToTheLobby() {
        arena();
        CraftPlayer alice = player("Alice"), bob = player("Bob");
        server.runOnMain(() -> alice.getInventory().addItem(new ItemStack(Material.BREAD, 2)));
        EVENTS.clear();

        // The arguments are the opponent, the mode and the rounds to win.
        alice.chat("/duel Bob classic 2");
        assertTrue(messages(alice).contains("You challenged Bob to a duel."), messages(alice));
        assertTrue(messages(bob).contains("Alice challenges you to a duel: §fClassic§e, rounds to win: 2."), messages(bob));
        bob.chat("/duel accept Alice");
        untilFight(alice);
        // The spawn at -10 64 0 is reached at its block center, -9.5 and 0.5.
        assertAt(alice, -9.5, 0.5);
        assertAt(bob, 10.5, 0.5);
        // The classic kit replaces Alice's own items during the match.
        assertEquals(Material.DIAMOND_SWORD, alice.getInventory().getItem(0).getType());

        kill(bob, alice);
        assertEquals("Round won Round 1: 1 - 0", title(alice));
        assertEquals("Round lost Round 1: 0 - 1", title(bob));
        untilFight(alice);
        // After a lost round, Bob is alive again and back at his own spawn.
        assertAt(bob, 10.5, 0.5);
        assertFalse(bob.isDead());
        kill(bob, alice);
        assertEquals("VICTORY You won the match", title(alice));
        assertEquals("DEFEAT Alice won the match", title(bob));
        assertTrue(messages(bob).contains("Alice won the match!"), messages(bob));

        untilLobby(alice, bob);
        // The bread Alice held before the match is back in slot 0 afterwards.
        assertEquals(new ItemStack(Material.BREAD, 2), alice.getInventory().getItem(0));
        // Phase events come after the phase's own start, so nested phase changes are told inside out.
        assertEquals(List.of("PreStart", "Start", "Death:Bob", "Kill:Alice", "Death:Bob", "Kill:Alice", "PreEnd", "End"),
                EVENTS.stream().filter(e -> !e.startsWith("Phase")).toList());
        // Two rounds produce two deaths and two kills. The phase entries are only checked as a
        // set, because their order is inside out.
        assertTrue(EVENTS.containsAll(List.of("Phase:ROUND_START", "Phase:ROUND_IN_PROGRESS", "Phase:POST_ROUND", "Phase:ROUND_END", "Phase:FINISHED")), EVENTS.toString());
    }

    @Test
    void challengeThroughTheDuelMenuIsDeclined() {
        arena();
        CraftPlayer carol = player("Carol"), dave = player("Dave");
        // Without mode or rounds, the command opens the duel menu instead of sending a request.
        carol.chat("/duel Dave");
        assertTrue(view(carol).contains("Mode:|(Not Selected)"), view(carol));
        // Slot 11 opens the mode choice.
        click(carol, 11);
        click(carol, "Play Classic");
        click(carol, 13); // one more round
        assertTrue(view(carol).contains("Mode: Classic") && view(carol).contains("Rounds: 2"), view(carol));
        // Slot 16 sends the request and closes the menu. CRAFTING is the player's own inventory
        // view.
        click(carol, 16);
        assertEquals("CRAFTING", carol.getOpenInventory().getType().name());
        assertTrue(messages(dave).contains("Carol challenges you to a duel: §fClassic§e, rounds to win: 2."), messages(dave));

        dave.chat("/duel decline Carol");
        assertTrue(messages(dave).contains("You declined the duel request."), messages(dave));
        assertTrue(messages(carol).contains("Dave declined your duel request."), messages(carol));
        dave.chat("/duel accept Carol");
        // A declined request is gone, so accepting it afterwards fails.
        assertTrue(messages(dave).endsWith("You have no invitation from that player."), messages(dave));
    }

    @Test
    void theDuelMenuCountsRoundsUpToAMaximumAboveTwenty() {
        arena();
        CraftPlayer lena = player("Lena"), mike = player("Mike");
        // The maximum is saved so the finally block can restore it for the other tests.
        int maximum = Duels.getConfiguration().getMatchMaximumAllowedRounds();
        server.runOnMain(() -> Duels.getConfiguration().setMatchMaximumAllowedRounds(21));
        try {
            lena.chat("/duel Mike");
            // Rounds start at 1, so twenty clicks reach 21. The twenty-first click is refused with
            // the message checked below.
            for (int i = 0; i < 21; i++) click(lena, 13);
            assertTrue(view(lena).contains("Rounds: 21"), view(lena));
            assertTrue(messages(lena).contains("At most 21 rounds are allowed."), messages(lena));
        } finally {
            server.runOnMain(() -> Duels.getConfiguration().setMatchMaximumAllowedRounds(maximum));
        }
    }

    @Test
    void moneyAndItemBetsGoToTheWinner() {
        arena();
        CraftPlayer erin = player("Erin"), frank = player("Frank");
        // Each player starts with 500 from the console economy command.
        server.consoleCommand("eco give Erin 500");
        server.consoleCommand("eco give Frank 500");
        server.runOnMain(() -> {
            erin.getInventory().addItem(new ItemStack(Material.DIAMOND, 3));
            frank.getInventory().addItem(new ItemStack(Material.GOLD_INGOT, 5));
        });
        erin.chat("/duel Frank");
        click(erin, 11);
        click(erin, "Play Classic");
        click(erin, 14); // money wager, typed in the chat
        assertTrue(messages(erin).endsWith("Type the value in the chat, or \"cancel\"."), messages(erin));
        // The chat line is taken as the wager, and a tick passes for it to apply.
        erin.chat("100");
        server.tick(1);
        click(erin, 15); // items betting on
        assertTrue(view(erin).contains("Money Betting: 100$") && view(erin).contains("Is Enabled: yes"), view(erin));
        click(erin, 16);
        // Frank's request shows both the money wager and the item bet.
        assertTrue(messages(frank).contains("Bet: §f100 §emoney, items: §fyes"), messages(frank));

        // The replace produces "/duel accept Erin".
        frank.chat("/duel accept Frank".replace("Frank", "Erin"));
        assertTrue(view(erin).startsWith("Betting Items"), view(erin));
        // Raw slots of the open view list the top inventory first, then 27 main slots, then the
        // hotbar, so size + 27 is the first hotbar slot.
        int size = server.runOnMain(() -> erin.getOpenInventory().getTopInventory().getSize());
        for (CraftPlayer p : List.of(erin, frank)) {
            click(p, size + 27); // the item in the first hotbar slot onto the cursor
            click(p, 10);        // and into the bet
        }
        // Slot 2 marks each player ready; the match starts once both are.
        click(erin, 2); // ready
        click(frank, 2);
        assertTrue(view(erin).contains("3x Diamond") && view(erin).contains("Gold Ingot (Frank)"), view(erin));
        untilFight(erin);
        // The 100 wager is taken when the match starts: 500 - 100 = 400.
        assertEquals(400, balance(erin));
        kill(frank, erin);
        untilLobby(erin, frank);

        // The winner gets the pot of 200: 400 + 200 = 600. The loser stays at 400.
        assertEquals(600, balance(erin));
        assertEquals(400, balance(frank));
        assertTrue(messages(erin).contains("You won §f200§a."), messages(erin));
        assertTrue(erin.getInventory().contains(new ItemStack(Material.DIAMOND, 3)) && erin.getInventory().contains(new ItemStack(Material.GOLD_INGOT, 5)));
        assertFalse(frank.getInventory().contains(Material.GOLD_INGOT));
    }

    @Test
    void matchGivesTheKitInThePlayersLayoutModeRulesScoreboardNametagsTablistAndModeCommands() {
        arena();
        editorMain();
        click(admin, "Modes");
        click(admin, "UHC");
        click(admin, "Commands");
        click(admin, "Winner");
        // While the Winner page waits for input, the admin's chat line is stored as a command
        // rather than run.
        admin.chat("eco give Gina 5");
        server.tick(1);
        assertTrue(view(admin).contains("- eco give Gina 5"), view(admin));
        server.runOnMain(() -> admin.closeInventory());

        CraftPlayer gina = player("Gina"), hank = player("Hank");
        // Gina's layout of the uhc kit, saved earlier with the kit editor: slots 1 and 9 swapped.
        Duels.getPlayersManager().getPlayerIfCached(gina, true).getLayoutsHolder()
                .put("uhc", new KitLayoutModelHolder(0, gina.getUniqueId(), "uhc", HashBiMap.create(Map.of(1, 9, 9, 1))));
        gina.chat("/duel Hank uhc 1");
        hank.chat("/duel accept Gina");
        untilFight(gina);

        // Slots 1 and 9 of the layout are hotbar indexes 0 and 8, so Gina's sword moves to index
        // 8. Hank has no layout and keeps it at 0.
        assertEquals(Material.DIAMOND_SWORD, gina.getInventory().getItem(8).getType());
        assertEquals(Material.DIAMOND_SWORD, hank.getInventory().getItem(0).getType());
        assertEquals(Material.DIAMOND_CHESTPLATE, gina.getInventory().getChestplate().getType());
        String sidebar = ChatColor.stripColor(String.join("|", gina.getHandle().getClient().getSidebarLines()));
        assertTrue(sidebar.contains("Mode: UHC") && sidebar.contains("Opponent: Hank"), sidebar);
        // Each team's nametag prefix: red [R] for Gina's side, blue [B] for Hank's.
        assertEquals("§c[R] ", gina.getScoreboard().getEntryTeam("Gina").getPrefix());
        assertEquals("§9[B] ", gina.getScoreboard().getEntryTeam("Hank").getPrefix());
        assertTrue(gina.canSee(hank));
        // During the match, players outside it are hidden from the duelists.
        assertFalse(gina.canSee(admin));
        // The uhc rules: no natural regeneration.
        server.runOnMain(() -> hank.damage(6, gina));
        // 200 ticks are ten seconds, and Hank's health stays where the hit left it.
        server.tick(200);
        assertEquals(14, hank.getHealth());

        kill(hank, gina);
        untilLobby(gina, hank);
        // The winner command ran for Gina and gave her 5.
        assertEquals(5, balance(gina));
        // Once the match is over, the admin is visible again.
        assertTrue(gina.canSee(admin));
    }

    @Test
    void leavingAMatchGivesTheOpponentTheWin() {
        arena();
        CraftPlayer ivy = player("Ivy"), jack = player("Jack"), kim = player("Kim");
        ivy.chat("/duel Jack classic 1");
        assertTrue(messages(jack).contains("Ivy challenges you to a duel: §fClassic§e, rounds to win: 1."), messages(jack));
        jack.chat("/duel accept Ivy");
        untilFight(ivy);
        // A spectator uses the hotbar's "Stop spectating" item.
        kim.chat("/spectate Ivy");
        // The stop-spectating item sits in hotbar index 8; the right-click in the air is simulated
        // with that item.
        server.runOnMain(() -> server.getPluginManager().callEvent(new PlayerInteractEvent(kim, Action.RIGHT_CLICK_AIR, kim.getInventory().getItem(8), null, BlockFace.SELF)));
        assertTrue(until(() -> messages(kim).contains("You stopped spectating."), 100), messages(kim));
        assertAt(kim, 50.5, 50.5);
        EVENTS.clear();

        jack.chat("/leave");
        assertTrue(EVENTS.contains("Leave:Jack"), EVENTS.toString());
        assertTrue(messages(ivy).contains("Jack left the match."), messages(ivy));
        // The leaver is sent to the lobby at once; the winner follows once the match ends.
        assertAt(jack, 50.5, 50.5);
        untilLobby(ivy);
        assertTrue(messages(ivy).contains("Ivy won the match!"), messages(ivy));
        jack.chat("/leave");
        // Jack's second /leave is refused, since he is no longer in a match.
        assertTrue(messages(jack).endsWith("You are not in a match and not spectating one."), messages(jack));
        // The filter keeps PreStart, PreEnd and End. PreStart is missing because EVENTS was
        // cleared after the match had started.
        assertEquals(List.of("PreEnd", "End"), EVENTS.stream().filter(e -> e.startsWith("P") && !e.startsWith("Phase") || e.equals("End")).toList());
    }
}
