/*
 * Plays party features as players would: chat commands, menu clicks and reading the messages,
 * titles and menus they receive. setUpArena builds one map named arena once for the class, with
 * three team spawns, three free-for-all spawns and a spectator spot at y 70. The at() helper turns
 * a player's position back into the name of one of those spots. Every test joins its own players
 * through ready(), which records them in ONLINE so @AfterEach can make them quit. Matches are
 * ended by kill(), which deals lethal damage and then advances the server.
 */
package com.norsavo.phoenixduels.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PluginTestBase;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Party jobs and the party size limit, played by players typing and clicking.
 */
class PartyJobsTest extends PluginTestBase {

    /**
     * Filled by ready(), and emptied after each test and at the end of setUpArena.
     */
    private static final List<CraftPlayer> ONLINE = new ArrayList<>();

    @BeforeAll
    static void arena() {
        setUpArena();
    }

    @AfterEach
    void everyoneLeaves() {
        // Quits every player the test joined, so the next test starts with none of them online.
        ONLINE.forEach(server::quit);
        ONLINE.clear();
    }

    @Test
    void createOrOpenMyParty() {
        CraftPlayer p = ready("Creator");
        p.chat("/party");
        // With no party, /party opens the plain Party menu. After Create Party, the title names
        // the leader, and /party reopens that party menu.
        assertEquals("Party", p.getOpenInventory().getTitle());
        click(p, "Create Party");
        assertEquals("Party - Creator", p.getOpenInventory().getTitle());
        assertTrue(menu(p).contains("Your Party") && menu(p).contains("Members: §71"), menu(p));
        server.runOnMain(p::closeInventory);
        p.chat("/party");
        assertEquals("Party - Creator", p.getOpenInventory().getTitle());
    }

    @Test
    void inviteFromTheMenuAndJoin() {
        CraftPlayer leader = ready("Inviter");
        CraftPlayer guest = ready("Guest");
        leader.chat("/party create");
        click(leader, "Invite Players");
        click(leader, "Guest");
        assertTrue(messages(guest).contains("Inviter invites you to a party") && messages(guest).contains("/party accept Inviter"), messages(guest));
        guest.chat("/party join Inviter");
        // join is not a party sub-command, so the guest gets the usage text. Only accept, below,
        // joins the party.
        assertTrue(messages(guest).endsWith("Usage:\n§f/party [create|info|leave|disband|chat <message>|invite|accept|decline|kick|promote <player>] §7- your party"), messages(guest));
        guest.chat("/party accept Inviter");
        assertTrue(messages(leader).contains("Guest joined the party."), messages(leader));
        leader.chat("/party");
        assertTrue(menu(leader).contains("Members: §72") && menu(leader).contains("§aGuest"), menu(leader));
    }

    @Test
    void promoteKickLeaveAndDisband() {
        CraftPlayer boss = ready("Boss");
        CraftPlayer kicked = ready("Kicked");
        CraftPlayer heir = ready("Heir");
        party(boss, kicked, heir);
        boss.chat("/party");
        // Clicking a member's entry opens actions for that member, such as Kick Member and Promote
        // to Leader.
        click(boss, "Kicked");
        click(boss, "Kick Member");
        assertTrue(messages(kicked).contains("You were removed from the party."), messages(kicked));
        boss.chat("/party");
        click(boss, "Heir");
        click(boss, "Promote to Leader");
        assertTrue(messages(boss).contains("Heir leads the party now."), messages(boss));
        boss.chat("/party");
        // After promotion, the old leader's menu is titled with Heir's name.
        assertEquals("Party - Heir", boss.getOpenInventory().getTitle());
        click(boss, "Leave Party");
        assertTrue(messages(heir).contains("Boss left the party."), messages(heir));
        heir.chat("/party");
        click(heir, "Disband Party");
        assertTrue(messages(heir).contains("The party was disbanded."), messages(heir));
        heir.chat("/party");
        // After disbanding, Heir has no party, so /party opens the plain menu again.
        assertEquals("Party", heir.getOpenInventory().getTitle());
    }

    @Test
    void freeForAllInsideThePartyWithASpectator() {
        CraftPlayer one = ready("FfaOne");
        CraftPlayer two = ready("FfaTwo");
        CraftPlayer watcher = ready("FfaWatcher");
        party(one, two, watcher);
        one.chat("/party");
        click(one, "Free For All");
        // Clicking FfaWatcher and then Spectators leaves the menu reporting one player watching.
        click(one, "FfaWatcher");
        click(one, "Spectators");
        assertTrue(menu(one).contains("1 watching"), menu(one));
        startFromCreateMatchMenu(one, "Start Match");
        assertNotEquals(at(one), at(two));
        assertTrue(at(one).startsWith("ffa") && at(two).startsWith("ffa"), at(one) + at(two));
        // The watcher is placed at y 70, the spectator spot, rather than on a fighter spawn.
        assertEquals("spectator", at(watcher));
        ItemStack watcherHeld = watcher.getInventory().getItem(0);
        // The spectator's first slot is empty or differs from the fighter's first kit item.
        assertTrue(watcherHeld == null || watcherHeld.getType() != one.getInventory().getItem(0).getType(), String.valueOf(watcherHeld));
        assertTrue(messages(two).contains("FfaWatcher is now spectating."), messages(two));
        kill(two, one);
        assertTrue(messages(two).contains("FfaOne won the match!"), messages(two));
    }

    @Test
    void twoTeamsInsideTheParty() {
        CraftPlayer a = ready("TeamA");
        CraftPlayer b = ready("TeamB");
        CraftPlayer c = ready("TeamC");
        party(a, b, c);
        a.chat("/party");
        click(a, "Team Fight");
        startFromCreateMatchMenu(a, "Start Match");
        // Members fill the emptier team in turn: A and C against B.
        assertEquals(at(a), at(c));
        assertNotEquals(at(a), at(b));
        kill(b, a);
        assertTrue(titles(a).contains("VICTORY") && titles(c).contains("VICTORY") && titles(b).contains("DEFEAT"), titles(b));
    }

    @Test
    void severalTeamsInsideTheParty() {
        CraftPlayer a = ready("MultiA");
        CraftPlayer b = ready("MultiB");
        CraftPlayer c = ready("MultiC");
        party(a, b, c);
        a.chat("/party");
        click(a, "Multi Team Fight");
        // Each team shows one player out of a capacity of six.
        assertTrue(menu(a).contains("§cRed §7(1/6)") && menu(a).contains("§9Blue §7(1/6)") && menu(a).contains("§aGreen §7(1/6)"), menu(a));
        startFromCreateMatchMenu(a, "Start Match");
        // Three teams of one, each on its own team spawn.
        assertTrue(at(a).startsWith("team") && at(b).startsWith("team") && at(c).startsWith("team"));
        assertTrue(!at(a).equals(at(b)) && !at(b).equals(at(c)) && !at(a).equals(at(c)), at(a) + at(b) + at(c));
        assertEquals(Material.DIAMOND_SWORD, c.getInventory().getItem(0).getType());
        kill(b, a);
        // Two kills leave MultiA the last player standing. The messages also tell each player
        // which team they play for.
        kill(c, a);
        assertTrue(messages(c).contains("§6MultiA §6won the match!") && messages(c).contains("§7You play for the §"), messages(c));
    }

    @Test
    void challengeAnotherPartyAcceptedByItsLeader() {
        CraftPlayer red = ready("RedBoss");
        CraftPlayer redMate = ready("RedMate");
        CraftPlayer blue = ready("BlueBoss");
        CraftPlayer blueMate = ready("BlueMate");
        party(red, redMate);
        party(blue, blueMate);
        red.chat("/party");
        click(red, "Challenge a Party");
        // The challenge list shows BlueMate as a member line under the BlueBoss party entry.
        assertTrue(menu(red).contains("§8- §7BlueMate"), menu(red));
        click(red, "BlueBoss");
        chooseClassicAndStart(red);
        assertTrue(messages(blue).contains("RedBoss challenges you to a duel: §fClassic"), messages(blue));
        // The challenged leader gets the request with the mode named, while the member is only
        // told that their party was challenged.
        assertTrue(messages(blueMate).contains("RedBoss's party challenges your party."), messages(blueMate));
        blue.chat("/duel decline RedBoss");
        assertTrue(messages(blue).endsWith("You declined the duel request."), messages(blue));
        // Declining is reported to the leader only.
        assertFalse(messages(blueMate).contains("You declined"), messages(blueMate));
        red.chat("/party");
        click(red, "Challenge a Party");
        click(red, "BlueBoss");
        chooseClassicAndStart(red);
        blue.chat("/duel accept RedBoss");
        // Only one fighter from each side is checked for the kit here. Placement below shows the
        // parties fought as two teams.
        awaitKit(red, blueMate);
        assertEquals(at(red), at(redMate));
        assertEquals(at(blue), at(blueMate));
        assertNotEquals(at(red), at(blue));
        kill(blue, red);
        kill(blueMate, red);
        assertTrue(messages(blue).contains("§6§cRed Team §6won the match!"), messages(blue));
    }

    @Test
    void queueAsAPartyLeaderOnlyAndSizeChecked() {
        CraftPlayer lead = ready("QueueLead");
        CraftPlayer mate = ready("QueueMate");
        CraftPlayer rival = ready("RivalLead");
        CraftPlayer rivalMate = ready("RivalMate");
        party(lead, mate);
        party(rival, rivalMate);
        mate.chat("/queue");
        click(mate, "Play Unranked");
        // Only a party leader may queue for the party, and the Solo queue refuses a party of two.
        assertTrue(messages(mate).contains("Only the party leader can do this."), messages(mate));
        lead.chat("/queue");
        click(lead, "Play Unranked");
        click(lead, "Solo");
        assertTrue(messages(lead).contains("Your party has too many members for this."), messages(lead));
        click(lead, "Duo");
        click(lead, "Classic");
        assertTrue(messages(lead).contains("You joined the queue for §fClassic"), messages(lead));
        rival.chat("/queue");
        click(rival, "Play Unranked");
        click(rival, "Duo");
        click(rival, "Classic");
        // The rival party queuing for the same Duo Classic queue completes a match, so all four
        // receive the kit.
        awaitKit(lead, mate, rival, rivalMate);
        assertEquals(at(lead), at(mate));
        assertNotEquals(at(lead), at(rival));
        kill(rival, lead);
        kill(rivalMate, lead);
    }

    @Test
    void theInviteListShowsAPlayerWhoJoinedAfterItWasEmpty() {
        CraftPlayer leader = ready("Lonely");
        leader.chat("/party create");
        click(leader, "Invite Players");
        assertTrue(slot(leader, "No players found") >= 0, menu(leader));
        ready("Latecomer");
        // A right click on Player Filter redraws the list, which then shows the player who joined
        // after it was empty.
        click(leader, "Player Filter", ClickType.RIGHT);
        assertTrue(slot(leader, "Latecomer") >= 0, menu(leader));
    }

    /** Promoting a player who is only invited is refused, and the party stays in its queue. */
    @Test
    void aRefusedPromotionKeepsThePartyQueued() {
        CraftPlayer lead = ready("WaitLead");
        CraftPlayer mate = ready("WaitMate");
        ready("WaitAsked");
        party(lead, mate);
        lead.chat("/queue");
        click(lead, "Play Unranked");
        click(lead, "Duo");
        click(lead, "Classic");
        lead.chat("/party invite WaitAsked");
        // WaitAsked was invited but never accepted, so promotion is refused. The party must still
        // be queued, keyed by the leader's id.
        lead.chat("/party promote WaitAsked");
        assertTrue(messages(lead).endsWith("That player is not in your party."), messages(lead));
        assertTrue(Duels.getMatchsManager().getInQueue().containsKey(lead.getUniqueId()));
    }

    /** Lite: four players a party, invitations included; the permission tiers are premium. */
    @Test
    void aLitePartyHoldsFourEvenWithASlotsPermission() {
        CraftPlayer leader = ready("Host");
        server.runOnMain(() -> leader.addAttachment(platform, "phoenixduels.partymembers.10", true));
        for (String name : new String[]{"First", "Second", "Third"}) {
            ready(name);
            // Each invitation counts toward the cap, so Host plus three invited players already
            // makes four, even with the partymembers.10 permission.
            leader.chat("/party invite " + name);
        }
        ready("Fourth");
        leader.chat("/party invite Fourth");
        assertTrue(messages(leader).contains("The party is full (4 players)."), messages(leader));
        assertFalse(Duels.getPartyManager().getPartyOrNull(leader.getUniqueId()).isParticipant(server.getPlayer("Fourth").getUniqueId()));
    }

    // ---- helpers ----

    /** An admin makes map "arena" by the editor wizard: three team spawns, three FFA spawns, a spectator spot; classic allowed. */
    static void setUpArena() {
        CraftPlayer a = ready("Admin");
        // Made op so it can use /phoenixduels and the editor.
        server.runOnMain(() -> a.setOp(true));
        a.chat("/phoenixduels createMap arena");
        editor(a);
        click(a, "Maps");
        click(a, "(Id: arena)");
        freeModeArena(a, new double[]{0, 60, 0}, new double[]{30, 80, 30},
                new double[]{10, 64, 10}, new double[]{20, 64, 20}, new double[]{10, 64, 20});
        click(a, "Free For All Spawns");
        for (int i = 0; i < 3; i++) {
            click(a, "Add Location");
            // The free-for-all spawns go at 12, 15 and 18 on both axes (12 + 3i), the spots at()
            // calls ffa.
            sneakAt(a, 12 + 3 * i, 64, 12 + 3 * i);
        }
        click(a, "Go Back");
        click(a, "Spectator Position");
        // y 70 is the height at() reports as spectator.
        sneakAt(a, 15, 70, 5);
        click(a, "Create template");
        click(a, "Allowed Modes");
        click(a, "Allow Mode");
        click(a, "Classic");
        assertTrue(menu(a).contains("This mode can be played on this map."), menu(a));
        // Removes the admin from the server, so the tests start with no one online.
        ONLINE.forEach(server::quit);
        ONLINE.clear();
    }

    /** Where a player stands, named after the arena spot it is. */
    private static String at(CraftPlayer p) {
        Location l = p.getLocation();
        // Coordinates are cast to int, so (10.0, 10.0) gives 10,10 and then the label team 10,10.
        // Any other spot is labelled elsewhere.
        String xz = (int) l.getX() + "," + (int) l.getZ();
        // An exact comparison, so only a player standing at y 70 counts as a spectator.
        if (l.getY() == 70) return "spectator";
        return (List.of("10,10", "20,20", "10,20").contains(xz) ? "team " : List.of("12,12", "15,15", "18,18").contains(xz) ? "ffa " : "elsewhere ") + xz;
    }

    private static void startFromCreateMatchMenu(CraftPlayer leader, String start) {
        click(leader, start);
        chooseClassicAndStart(leader);
        awaitKit(leader);
    }

    private static void chooseClassicAndStart(CraftPlayer leader) {
        // The menu's labels are written in small-capital letters, so the matches use those exact
        // characters.
        assertTrue(leader.getOpenInventory().getTitle().contains("ᴄʀᴇᴀᴛᴇ ᴍᴀᴛᴄʜ"), leader.getOpenInventory().getTitle());
        click(leader, "ᴍᴏᴅᴇ");
        click(leader, "Classic");
        click(leader, "ꜱᴛᴀʀᴛ");
    }

    /** Waits through the countdown until the fighters hold the classic kit. */
    private static void awaitKit(CraftPlayer... fighters) {
        for (CraftPlayer p : fighters) {
            // until's result is ignored, and the assertion that follows reports a fighter who
            // never got an item in slot 0.
            until(() -> p.getInventory().getItem(0) != null, 500);
            assertEquals(Material.DIAMOND_SWORD, p.getInventory().getItem(0).getType(), p.getName());
        }
        // 240 ticks run once, after every fighter is checked, rather than per fighter.
        server.tick(240);
    }

    private static void kill(CraftPlayer victim, CraftPlayer killer) {
        // 1000 damage is lethal and names the killer. The 200 ticks let the end of the match play
        // out before the test checks messages.
        server.runOnMain(() -> victim.damage(1000, killer));
        server.tick(200);
    }

    private static void party(CraftPlayer leader, CraftPlayer... members) {
        for (CraftPlayer member : members) {
            // Each member is invited and accepts in turn. No /party create is sent first.
            leader.chat("/party invite " + member.getName());
            member.chat("/party accept " + leader.getName());
        }
    }

    /** A player joins and waits until the plugin has loaded their data. */
    static CraftPlayer ready(String name) {
        CraftPlayer p = join(name, false);
        ONLINE.add(p);
        // Waits until the player's data is cached, then clears the join-time chat, so endsWith
        // checks see only what the test causes.
        until(() -> Duels.getPlayersManager().isDataCached(p), 500);
        p.getReceivedMessages().clear();
        return p;
    }

    static String titles(CraftPlayer p) {
        return p.getReceivedTitles().toString();
    }

    /** The open menu: its title, then each item's name and lore. */
    static String menu(CraftPlayer p) {
        StringBuilder text = new StringBuilder(p.getOpenInventory().getTitle());
        // The title comes first, then each item with meta on its own line. Lore is appended as its
        // list text, or null when missing.
        server.runOnMain(() -> {
            for (ItemStack item : p.getOpenInventory().getTopInventory().getContents())
                if (item != null && item.hasItemMeta())
                    text.append('\n').append(item.getItemMeta().getDisplayName()).append(' ').append(item.getItemMeta().getLore());
        });
        return text.toString();
    }
}
