/*
 * End-to-end tests of how the plugin works with other plugins, server owners and players on an
 * in-process server, from join notices and license handling to shutdown. The tests run in a fixed
 * order and share static state. The WebServices extension serves license and version data for the
 * whole class. fight() builds one match on first use and later tests reuse it, and map() builds
 * each named map once. Menu and translation edits stay on disk, so each later edit sees the ones
 * before it. The last test stops the server, so it must keep the highest order.
 */
package com.norsavo.phoenixduels.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.earth2me.essentials.Essentials;
import com.github.sirblobman.combatlogx.CombatPlugin;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.PluginTestBase;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.api.PhoenixDuelsAPI;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.events.MatchStartEvent;
import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.facades.PartiesFacade;
import com.norsavo.phoenixduels.handler.LostItemsHandler;
import com.norsavo.phoenixduels.lib.common.utils.actions.Action;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.AdminSubCommandRegistry;
import com.norsavo.phoenixduels.sdk.core.license.AuthenticationHandler;
import com.norsavo.phoenixduels.sdk.core.license.LicenseAPI;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import me.clip.placeholderapi.PlaceholderAPI;
import nl.marido.deluxecombat.api.DeluxeCombatAPI;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.ExtensionContext;

import standin.BedrockClients;
import standin.LicenseServer;

/**
 * Integration and start-up jobs: what the plugin offers other plugins and the server owner, and its
 * license, notices and stop. The start itself is in StartTest (the legacy folder in LegacyFolderTest);
 * the standalone Main is MainTest's.
 */
@ExtendWith(IntegrationJobsTest.WebServices.class)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IntegrationJobsTest extends PluginTestBase {

    /** The maker's web services stand-in, with a newer release published, up before the plugin starts. */
    static class WebServices implements BeforeAllCallback, AfterAllCallback {
        /**
         * Set in beforeAll and read by the tests through requestCount(), so it is shared by the
         * whole class.
         */
        static LicenseServer services;

        @Override
        public void beforeAll(ExtensionContext context) throws Exception {
            // Started first because its url() is only known once it runs, and that URL is then
            // placed in the system property.
            services = LicenseServer.start(0);
            // Higher than the running version, so an operator's join notice reports an update and
            // names "99.0.0".
            services.setLatestVersion("99.0.0");
            // Set before the plugin starts, so the plugin's license and version requests go to
            // this server.
            System.setProperty(LicenseAPI.URL_PROPERTY, services.url());
        }

        @Override
        public void afterAll(ExtensionContext context) {
            // Closed and the property cleared, so later test classes do not pick up an address
            // that no longer answers.
            services.close();
            System.clearProperty(LicenseAPI.URL_PROPERTY);
        }
    }

    // ---- helpers ----------------------------------------------------------------------------------------------

    static PhoenixDuels duels() {
        return PhoenixDuels.getInstance();
    }

    static String text(CraftPlayer player) {
        // Colour codes are removed so that assertions can match plain text.
        return ChatColor.stripColor(messages(player));
    }

    /** A player joins, and their data is loaded. */
    static CraftPlayer player(String name) {
        // The false flag is the one that admin joins (Builder, Keeper, Addy) pass as true.
        CraftPlayer player = join(name, false);
        // Waits until the players manager reports the data cached, with 200 as the limit given to
        // until; otherwise it fails and names the player.
        assertTrue(until(() -> Duels.getPlayersManager().isDataCached(player), 200), "data of " + name);
        // Two more ticks, so work scheduled on the main thread after the load has run before the
        // caller acts.
        server.tick(2);
        return player;
    }

    static ItemStack item(CraftPlayer p, int slot) {
        // Read on the main thread, and runOnMain hands back the item, or null for an empty slot.
        return server.runOnMain(() -> p.getOpenInventory().getTopInventory().getItem(slot));
    }

    /**
     * Names of maps already built. Both fight() and later tests call map("second", ...), and only
     * the first call builds it.
     */
    private static final Set<String> MAPS = new HashSet<>();

    /**
     * The admin sets a map up in the editor around x: free mode, a region and two team spawns given by
     * sneaking, classic allowed, players sent to the lobby at the end; with {@code regenerate}, regeneration on.
     */
    static void map(String name, int x, boolean regenerate) {
        // add returns false for a name already present, which makes repeated calls do nothing.
        if (!MAPS.add(name)) return;
        CraftPlayer admin = join("Builder", true);
        // The lobby is set before the map exists, because the "Teleport Lobby" step sends players
        // there at the end.
        admin.chat("/phoenixduels setLobby");
        admin.chat("/phoenixduels createMap " + name);
        editor(admin);
        // The editor resumes the page closed last: back to its main page.
        for (int i = 0; i < 5 && slot(admin, "Maps") < 0; i++) click(admin, "Back");
        click(admin, "Maps");
        click(admin, name);
        // For x = 0 the region runs from -20 to 20 on x and from 60 to 80 high, and the spawns are
        // -10 64 0 and 10 64 0. Players land half a block in, at x -9.5 and 10.5.
        freeModeArena(admin, new double[]{x - 20, 60, -20}, new double[]{x + 20, 80, 20}, new double[]{x - 10, 64, 0}, new double[]{x + 10, 64, 0});
        // The clicks depend on each other: each page has to be open before its button is clicked.
        for (String step : new String[]{"Create template", "Teleport Lobby", "Allowed Modes", "Allow Mode", "Classic"})
            click(admin, step);
        if (regenerate) {
            // "Go Back" leaves the allowed-modes page first, because the regeneration button is
            // not on it.
            for (String step : new String[]{"Go Back", "Regeneration", "Enabled"}) click(admin, step);
        }
        // The builder leaves so that it does not count as an online player in later tests.
        server.quit(admin);
    }

    /**
     * Cached once fight() has run; later tests receive this same match.
     */
    private static ArenaMatch fight;
    private static CraftPlayer alice, bob;
    /**
     * A concurrent list, because the listener adds names on the main thread while the test thread
     * reads them.
     */
    private static final List<String> STARTED = new CopyOnWriteArrayList<>();

    /**
     * The running match: another plugin starts an unranked classic 1v1 between Alice and Bob through the
     * public API, on map "arena" (regenerated; a stone block at 0 64 5 in its template). Bob is vanished
     * with Essentials beforehand. Returns once the round is under way.
     */
    static ArenaMatch fight() {
        // Only the first call builds the map and starts the match.
        if (fight != null) return fight;
        // Placed before the map's template is made, so the template holds stone here. The disable
        // test breaks it and expects regeneration to put it back.
        setBlock(0, 64, 5, Material.STONE);
        map("arena", 0, true);
        alice = player("Alice");
        bob = player("Bob");
        // Two emeralds: the API test checks they are put aside during the match, and the disable
        // test checks both come back.
        server.runOnMain(() -> alice.getInventory().addItem(new ItemStack(Material.EMERALD, 2)));
        // Vanished before the match, so the vanish test can see what Lite does to a vanished
        // fighter.
        server.consoleCommand("vanish Bob");
        // Registered before startMatch, so the start event is already heard when the match fires
        // it.
        server.runOnMain(() -> server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(MatchStartEvent event) {
                event.getMatch().getTeamsPlayers().forEach(player -> STARTED.add(player.getName()));
            }
        }, platform));
        // Alice is the first team and Bob the second, which places Alice at the spawn x - 10.
        fight = startMatch(alice, bob);
        return fight;
    }

    /** Another plugin starts an unranked classic 1v1 on a free arena through the public API; returns in the round. */
    static ArenaMatch startMatch(CraftPlayer first, CraftPlayer second) {
        ArenaMatch match = server.runOnMain(() -> {
            // Looked up on the main thread together with the arena search and the start, so all
            // three see the same state.
            Mode classic = Duels.getModesManager().getModeOrNull("classic");
            // The two inner lists are the two teams, one player each.
            return MatchFacade.startMatch(ProfileType.UNRANKED,
                    MatchFacade.findAvailableArena(Optional.empty(), classic, PlayerMode.UNRANKED_SOLO),
                    classic, PlayerMode.UNRANKED_SOLO, List.of(List.of(first), List.of(second)));
        });
        // The start runs over several ticks, so this waits for ROUND_START before counting down
        // the pre-fight delay.
        assertTrue(until(() -> match.getState() == MatchState.ROUND_START, 200), "round start");
        // One tick more than the countdown. With a 3-second delay that is 61 ticks, which leaves
        // the state at ROUND_IN_PROGRESS.
        server.tick(20 * match.getMode().getPreFightDelaySeconds() + 1);
        assertEquals(MatchState.ROUND_IN_PROGRESS, match.getState());
        return match;
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Walks up from the runtime class, so fields declared by a superclass are found as well.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain, up to Object, declares the field.
        throw new NoSuchFieldException(name);
    }

    /** The server owner edits a line of a menu file and reloads the menus. */
    static void editMenu(String file, String line, String replacement) throws Exception {
        File menu = new File(platform.getDataFolder(), "menus/" + file);
        String yaml = new String(Files.readAllBytes(menu.toPath()), StandardCharsets.UTF_8);
        // Fails loudly if an earlier edit or default already changed the line, instead of writing
        // the file unchanged.
        assertTrue(yaml.contains(line), line);
        // Only the first match is replaced. The searched line is quoted, so regex characters in it
        // are read literally.
        Files.write(menu.toPath(), yaml.replaceFirst(java.util.regex.Pattern.quote(line), replacement).getBytes(StandardCharsets.UTF_8));
        // Files on disk take effect only after this reload.
        server.consoleCommand("phoenixduels reload menus");
    }

    // ---- 58: the join notices ----------------------------------------------------------------------------------

    @Test
    @Order(10)
    void joinNoticesTellOfUpdateFreeEditionAndLostItems() {
        // Made an operator and then sent away, so the lost items are recorded while they are
        // offline.
        CraftPlayer owner = player("Owner");
        server.runOnMain(() -> owner.setOp(true));
        server.quit(owner);
        // Items put aside while the owner is away, such as bet winnings that did not fit.
        LostItemsHandler.addLostItem(owner.getUniqueId(), new ItemStack(Material.DIAMOND, 3));
        // The flag is false here, yet the operator status set before still applies.
        CraftPlayer again = join("Owner", false); // still an operator
        // The notices can come some ticks after the join, so ticks run before the messages are
        // read.
        server.tick(70);
        // The lost-items notice is waited for first; once it is there, the other notices are read
        // from the same text.
        assertTrue(until(() -> text(again).contains("You have items to take back: /lostitems"), 200), text(again));
        String seen = text(again);
        assertTrue(seen.contains("A new version of Phoenix Duels is out."), seen);
        assertTrue(seen.contains("the latest is 99.0.0"), seen);
        assertTrue(seen.contains("Thanks for using Phoenix Duels!"), seen);
        assertTrue(seen.contains("You are running the free edition."), seen);

        // A player who is not an operator sees neither the update notice nor the edition notice.
        CraftPlayer player = join("Plain", false);
        server.tick(70);
        assertFalse(text(player).contains("99.0.0"), text(player));
        assertFalse(text(player).contains("free edition"), text(player));
    }

    // ---- 57: license and limited mode ---------------------------------------------------------------------------

    @Test
    @Order(20)
    void licenseRefusalPutsTheRunningPluginInLimitedMode() throws Exception {
        // LITE starts fully without asking the license server.
        assertEquals(Edition.LITE, Duels.getEdition());
        // Right after start the plugin is not in limited mode, and it has made no request to the
        // license server.
        assertFalse(duels().isSafeMode());
        assertEquals(0, WebServices.services.requestCount());

        // The check PREMIUM runs: the license server refuses, the handler reports it.
        List<Exception> refusals = new CopyOnWriteArrayList<>();
        // The first callback records each failure, and the second clears the list on success. The
        // result arrives asynchronously, so it is awaited below.
        AuthenticationHandler handler = new AuthenticationHandler(duels(), "phoenixduels", "premium", "NO-KEY",
                refusals::add, ok -> refusals.clear());
        // login() itself returns nothing here; the refusal only reaches the failure callback.
        assertNull(handler.login());
        assertTrue(until(() -> refusals.size() == 1, 200), "refused");
        assertTrue(refusals.get(0).getMessage().contains("License refused"), refusals.get(0).getMessage());
        // After a refusal no retry task is kept.
        assertNull(handler.getCurrentTask(), "a refusal is not retried");

        // What the platform does on a refusal while running: the limited mode.
        CraftPlayer admin = join("Keeper", true), alex = player("Alex"), sam = player("Sam");
        // Entered on the main thread, as the plugin would do on a refusal while running.
        server.runOnMain(() -> duels().enterSafeMode());
        assertTrue(String.join("\n", server.getConsoleSender().getReceivedMessages()).contains("Running in limited mode"));
        // A duel, the queue and the editor are all blocked, and each sender gets the limited-mode
        // message.
        alex.chat("/duel Sam");
        sam.chat("/queue");
        admin.chat("/phoenixduels editor");
        assertTrue(text(alex).contains("This is off in limited mode until the license is valid."), text(alex));
        assertTrue(text(sam).contains("This is off in limited mode until the license is valid."), text(sam));
        assertTrue(text(admin).contains("This command is off in limited mode"), text(admin));
        // The stats menu still opens as a chest while limited mode is on.
        sam.chat("/stats"); // stats keep working
        assertEquals(InventoryType.CHEST, server.runOnMain(() -> sam.getOpenInventory().getTopInventory().getType()));

        // /phoenixduels reload checks the license again.
        Field license = platform.getClass().getDeclaredField("licenseHandler");
        license.setAccessible(true);
        license.set(platform, handler);
        try {
            // The count is taken beforehand, so the wait below can tell that the reload sent a new
            // request.
            int before = WebServices.services.requestCount();
            admin.chat("/phoenixduels reload");
            assertTrue(until(() -> WebServices.services.requestCount() > before && text(admin).contains("license is still not valid"), 200), text(admin));
        } finally {
            // Runs even if the assertion fails: the field is cleared and limited mode is left, so
            // later tests have the full plugin.
            license.set(platform, null);
            server.runOnMain(() -> {
                try {
                    duels().exitSafeMode();
                } catch (Exception e) {
                    // The lambda cannot throw a checked exception, so the exception is wrapped.
                    throw new IllegalStateException(e);
                }
            });
        }
        assertFalse(duels().isSafeMode());
        alex.chat("/duel Sam"); // the duel menu opens again
        assertEquals(InventoryType.CHEST, server.runOnMain(() -> alex.getOpenInventory().getTopInventory().getType()));
    }

    // ---- 42: the public API ---------------------------------------------------------------------------------

    @Test
    @Order(30)
    void anotherPluginStartsAMatchAndAPartyThroughTheApi() {
        // The API returns the same instance that the server runs.
        assertSame(duels(), PhoenixDuelsAPI.getPlugin());
        assertTrue(PhoenixDuelsAPI.getPlugin().getConfiguration() != null);

        ArenaMatch match = fight();
        // Each name was collected by the listener registered in fight().
        assertEquals(Set.of("Alice", "Bob"), new HashSet<>(STARTED));
        // The spawns are -10 and 10 on map "arena"; the players stand at the block centre, which
        // adds half a block to each.
        assertEquals(-9.5, alice.getLocation().getX());
        assertEquals(10.5, bob.getLocation().getX());
        // The classic kit puts a diamond sword in the first slot.
        assertEquals(Material.DIAMOND_SWORD, alice.getInventory().getItem(0).getType());
        assertFalse(alice.getInventory().contains(Material.EMERALD)); // kept aside until the match ends
        assertEquals(2, match.getTeamsPlayers().size());

        CraftPlayer carl = player("Carl"), dina = player("Dina");
        // The party calls run on the main thread. The invitation message and membership are
        // checked between them, so acceptance follows the invite.
        PartyImpl party = server.runOnMain(() -> PartiesFacade.createParty(carl));
        server.runOnMain(() -> PartiesFacade.invitePlayer(party, dina));
        assertTrue(text(dina).contains("Carl invites you to a party."), text(dina));
        server.runOnMain(() -> PartiesFacade.acceptInvitation(party, dina));
        assertTrue(party.isMember(dina.getUniqueId()));
        assertEquals(2, party.getMembers().size());
    }

    // ---- 49: combat-tag plugins ------------------------------------------------------------------------------

    @Test
    @Order(40)
    void combatTagPluginsLeaveMatchFightersAlone() {
        fight();
        CombatPlugin combatLogX = (CombatPlugin) server.getPluginManager().getPlugin("CombatLogX");
        DeluxeCombatAPI deluxeCombat = new DeluxeCombatAPI();
        // Two points of damage from Alice take Bob from 20 health to 18, so the hit is applied.
        server.runOnMain(() -> bob.damage(2, alice));
        server.tick(2);
        assertEquals(18.0, bob.getHealth());
        for (CraftPlayer fighter : List.of(alice, bob)) {
            // Neither fighter is tagged by either combat plugin while in the match.
            assertFalse(combatLogX.getTags().isTagged(fighter), fighter.getName());
            assertFalse(deluxeCombat.isInCombat(fighter), fighter.getName());
        }
        // Outside a match both tag as usual.
        CraftPlayer ed = player("Ed"), flo = player("Flo");
        // The same hit between two players outside a match does tag the victim.
        server.runOnMain(() -> flo.damage(2, ed));
        server.tick(2);
        assertTrue(combatLogX.getTags().isTagged(flo));
        assertTrue(deluxeCombat.isInCombat(flo));
    }

    // ---- 50: vanish (Premium): Lite leaves a vanished fighter vanished ----------------------------------------------

    @Test
    @Order(41)
    void liteLeavesAnEssentialsVanishedFighterVanished() {
        fight();
        Essentials essentials = (Essentials) server.getPluginManager().getPlugin("Essentials");
        // The vanish hook is Premium: Lite neither unvanishes Bob nor keeps his place to send him back to.
        assertTrue(essentials.getUser(bob).isVanished());
        // No last location was stored, so there is nowhere to send Bob back to.
        assertNull(essentials.getUser(bob).getLastLocation());
    }

    // ---- 44: PlaceholderAPI ------------------------------------------------------------------------------------

    @Test
    @Order(42)
    void placeholdersAnswerOtherPluginsAndFillMenus() throws Exception {
        fight();
        CraftPlayer gil = player("Gil");
        // In order: Alice is in a match, has the starting elo of 1000, and has no unranked wins or
        // kills yet.
        assertEquals("true 1000 0 0", PlaceholderAPI.setPlaceholders(alice,
                "%duels_in_match% %duels_elo% %duels_unranked_wins% %duels_unranked_kills%"));
        assertEquals("false", PlaceholderAPI.setPlaceholders(gil, "%duels_in_match%"));
        // A menu's text may hold placeholders: they are filled for the viewer.
        editMenu("stats.yml", "display-name: '&aYour Stats'", "display-name: '&aYour Stats %duels_in_match%'");
        gil.chat("/stats");
        // Gil is not in a match, so the title ends in "false".
        assertTrue(slot(gil, "Your Stats false") >= 0);
    }

    // ---- 45: add-on extension points -----------------------------------------------------------------------------

    @Test
    @Order(43)
    void addonsAddAdminSubCommandsAndMenuActions() throws Exception {
        // Registered under "greet"; the same name is then run and tab-completed as a sub-command.
        AdminSubCommandRegistry.register("greet", new AdminSubCommandRegistry.AdminSubCommand() {
            @Override
            public void execute(org.bukkit.command.CommandSender sender, String label, String[] args) {
                // args[0] holds "greet", so the first user argument is args[1]. For "/phoenixduels
                // greet world" this prints "Hello world".
                sender.sendMessage("Hello " + args[1]);
            }

            @Override
            public List<String> tabComplete(org.bukkit.command.CommandSender sender, String[] args) {
                // Both suggestions are returned; completing "th" keeps only "there", which shows
                // the list is filtered by prefix.
                return List.of("world", "there");
            }
        });
        // Menu lines written as "[GREET] ..." build this action, with the text after the tag as
        // its arguments.
        Actions.getFactory().registerAction("GREET", arguments -> new Action("GREET", arguments) {
            @Override
            public void execute(ActionExecutor executor) {
                // Falls back to "?" when the line gives no argument.
                executor.getPlayer().sendMessage("Greetings, " + getArgument(0, "?"));
            }

            @Override
            public String getArgumentsSyntax() {
                return "<name>";
            }
        });
        CraftPlayer admin = join("Addy", true), hal = player("Hal");
        admin.chat("/phoenixduels greet world");
        assertTrue(text(admin).endsWith("Hello world"), text(admin));
        assertTrue(server.runOnMain(() -> server.getCommandMap().tabComplete(admin, "phoenixduels ")).contains("greet"));
        assertEquals(List.of("there"), server.runOnMain(() -> server.getCommandMap().tabComplete(admin, "phoenixduels greet th")));
        hal.chat("/phoenixduels greet world");
        // Hal joined without the admin flag, so the registered sub-command is refused to him.
        assertTrue(text(hal).endsWith("You are not allowed to use this command."), text(hal));

        // The click sound in the stats menu is replaced by the new action, which the Leaderboard
        // click then runs.
        editMenu("stats.yml", "- '[SOUND] UI_BUTTON_CLICK;0.1;1'", "- '[GREET] Hal'");
        hal.chat("/stats");
        click(hal, "Leaderboard");
        assertTrue(text(hal).endsWith("Greetings, Hal"), text(hal));
    }

    // ---- 48 and 13: Bedrock players --------------------------------------------------------------------------------

    @Test
    @Order(44)
    void bedrockPlayersGetFormsInsteadOfChestMenus() {
        CraftPlayer mona = player("Mona");
        // A Java player is refused the forms toggle.
        mona.chat("/phoenixduels forms");
        assertTrue(text(mona).endsWith("This is only for Bedrock players."), text(mona));
        // Marked before joining, so Brock is taken for a Bedrock player from the join on.
        BedrockClients.mark("Brock");
        CraftPlayer brock = player("Brock");
        brock.chat("/stats");
        // The stats command queues one form for Brock instead of opening a chest.
        List<org.geysermc.cumulus.form.Form> forms = BedrockClients.pending(brock.getUniqueId());
        assertEquals(1, forms.size());
        String form = forms.get(0).describe();
        assertTrue(form.startsWith("[Your Stats]") && form.contains("Global Elo: §a1000") && form.contains("Use chest menus"), form);
        // CRAFTING is the player's own inventory view, so no chest menu was opened.
        assertEquals(InventoryType.CRAFTING, brock.getOpenInventory().getTopInventory().getType());
        // The "chest menus" button opens the chest menu instead.
        String[] lines = form.split("\n");
        // describe() lists each button on its own line, with its id before a ')'. The id of the
        // chest-menus button is cut out and sent as Brock's answer.
        String button = java.util.Arrays.stream(lines).filter(l -> l.endsWith("Use chest menus")).findFirst().orElseThrow().trim();
        server.runOnMain(() -> BedrockClients.answer(brock.getUniqueId(), button.substring(0, button.indexOf(')'))));
        server.tick(2);
        assertEquals(InventoryType.CHEST, server.runOnMain(() -> brock.getOpenInventory().getTopInventory().getType()));
        // The command switches back to forms and again to chest menus.
        brock.chat("/phoenixduels forms");
        brock.chat("/phoenixduels forms");
        assertTrue(text(brock).endsWith("You will see forms again.\nYou will see chest menus. Use /phoenixduels forms to get forms back."), text(brock));
        // Chest menus then carry the click hints and take a click as a Java player's: one more round.
        brock.chat("/duel Mona");
        // Item lore is joined with "|". Once chest menus are chosen, the hints carry no "Tap"
        // wording.
        assertFalse(lore(item(brock, 13), "|").contains("Tap"), lore(item(brock, 13), "|"));
        // A click on slot 13 is handled as a Java player's click, and the item's lore then shows
        // two rounds.
        click(brock, 13);
        assertTrue(lore(item(brock, 13), "|").contains("Rounds: 2"), lore(item(brock, 13), "|"));
    }

    // ---- 51: MiniMessage text --------------------------------------------------------------------------------------

    @Test
    @Order(45)
    void miniMessageTextInTheLanguageFileIsRendered() throws Exception {
        File language = new File(platform.getDataFolder(), "translations/translations.en.yml");
        String yaml = new String(Files.readAllBytes(language.toPath()), StandardCharsets.UTF_8);
        String line = "  command-not-allowed: '&cYou are not allowed to use this command.'";
        assertTrue(yaml.contains(line));
        // MiniMessage tags replace the legacy '&' code line.
        Files.write(language.toPath(), yaml.replace(line, "  command-not-allowed: '<red>Not <bold>you</bold>!'").getBytes(StandardCharsets.UTF_8));
        server.consoleCommand("phoenixduels reload translations");
        CraftPlayer ivy = player("Ivy");
        // Ivy is not an admin, so the reload command answers with the edited text.
        ivy.chat("/phoenixduels reload");
        List<String> got = ivy.getReceivedMessages();
        // Red becomes §c and bold becomes §l, and after </bold> the red is applied again, hence
        // the second §c.
        assertEquals("§cNot §lyou§c!", got.get(got.size() - 1));
        // And in a menu item's name.
        editMenu("stats.yml", "&aLeaderboard", "<aqua>Leader<b>board</b>");
        ivy.chat("/stats");
        // aqua becomes §b and <b> becomes §l.
        assertEquals("§bLeader§lboard", item(ivy, slot(ivy, "Leader")).getItemMeta().getDisplayName());
    }

    // ---- 52: custom-item plugins -----------------------------------------------------------------------------------

    @Test
    @Order(46)
    void menuItemsMayBeItemsOfContentPlugins() throws Exception {
        // Each command registers an item in one content plugin under an id, with a base material
        // and a name.
        server.consoleCommand("nexo item ruby EMERALD Ruby");
        server.consoleCommand("ia item blades:saber DIAMOND_SWORD Saber");
        server.consoleCommand("phoenixpack item relic NETHER_STAR Relic");
        // The three materials are replaced by namespaced ids, one for each content plugin.
        editMenu("stats.yml", "material: NETHER_STAR", "material: nexo:ruby");
        editMenu("stats.yml", "material: PAPER", "material: itemsadder:blades:saber");
        editMenu("stats.yml", "material: BLACK_STAINED_GLASS_PANE", "material: phoenixpack:relic");
        CraftPlayer jo = player("Jo");
        jo.chat("/stats");
        // The Leaderboard item is now the ruby, whose base material is EMERALD.
        assertEquals(Material.EMERALD, item(jo, slot(jo, "Leaderboard")).getType());
        assertEquals(Material.DIAMOND_SWORD, item(jo, slot(jo, "Your Stats")).getType());
        // Slot 12 now holds phoenixpack:relic, whose base material is NETHER_STAR.
        assertEquals(Material.NETHER_STAR, item(jo, 12).getType()); // the selected section
    }

    // ---- 54: bStats ------------------------------------------------------------------------------------------------

    @Test
    @Order(47)
    void bStatsRunsWithItsChartButSendsNothing() throws Exception {
        // Reached by reflection, because the metrics objects do not expose these fields.
        Object base = field(field(duels(), "metrics"), "metricsBase");
        assertEquals(17854, field(base, "serviceId"));
        // The server's bStats/config.yml says enabled: false: no submission is ever scheduled.
        assertEquals(false, field(base, "enabled"));
        assertTrue(((ScheduledThreadPoolExecutor) field(base, "scheduler")).getQueue().isEmpty());
        Collection<?> charts = (Collection<?>) field(base, "customCharts");
        assertEquals(1, charts.size());
        Object chart = charts.iterator().next();
        // Invoked with an error handler that does nothing and false as the second argument, which
        // gives the chart's JSON directly.
        Object data = chart.getClass().getMethod("getRequestJsonObject", java.util.function.BiConsumer.class, boolean.class)
                .invoke(chart, (java.util.function.BiConsumer<String, Throwable>) (message, error) -> { }, false);
        // The chart reports the edition under its id, and this build reports "Lite".
        assertTrue(data.toString().contains("\"premium_vs_lite\"") && data.toString().contains("\"Lite\""), data.toString());
    }

    // ---- 58: leaving mid-match ---------------------------------------------------------------------------------

    @Test
    @Order(50)
    void aPlayerWhoQuitsMidMatchGetsTheirInventoryBackOnReturn() {
        // Alice and Bob hold "arena", so the new match has to use the second map, set up at x =
        // 100.
        fight(); // the first arena is busy
        map("second", 100, false);
        CraftPlayer kim = player("Kim"), lee = player("Lee");
        server.runOnMain(() -> kim.getInventory().addItem(new ItemStack(Material.APPLE, 4)));
        // Kim turns duel requests off; after her rejoin this setting must come back from storage.
        kim.chat("/toggleduelrequest");
        ArenaMatch match = startMatch(kim, lee);
        // The four apples are put aside while the match runs.
        assertEquals(0, count(kim, Material.APPLE));
        server.quit(kim);
        // Kim's quit ends the match.
        assertTrue(until(() -> match.getState() == MatchState.FINISHED, 200), "the match ends");
        // The wait is longer (500) because saving and dropping the cached data can take time after
        // the match ends.
        assertTrue(until(() -> !Duels.getPlayersManager().isDataCached(kim), 500), "saved and let go after the quit");
        CraftPlayer back = player("Kim");
        server.tick(5);
        // The inventory from before the match returns, and the kit sword does not.
        assertEquals(4, count(back, Material.APPLE));
        assertEquals(0, count(back, Material.DIAMOND_SWORD));
        CraftPlayer max = player("Max");
        max.chat("/duel Kim"); // Kim's choice was read back from the database
        assertTrue(text(max).contains("That player does not take duel requests right now."), text(max));
    }

    // ---- 59: disable -----------------------------------------------------------------------------------------------

    @Test
    @Order(99)
    void disableEndsMatchesReturnsBetsAndRestoresArenas() throws Exception {
        ArenaMatch match = fight();
        // The stone from the template is removed, so regeneration on shutdown has to bring it
        // back.
        setBlock(0, 64, 5, Material.AIR); // broken during the match
        // Taken before shutdown, so the scheduler can still be checked after the plugin is
        // disabled.
        Object scheduler = field(field(field(duels(), "metrics"), "metricsBase"), "scheduler");

        // Carol and Dave are betting items before their duel on the second map.
        map("second", 100, false);
        CraftPlayer carol = player("Carol"), dave = player("Dave");
        // Three diamonds are bet: they leave Carol's inventory and appear, named after her, in the
        // bet menu.
        betThreeDiamonds(carol, dave);
        assertTrue(ChatColor.stripColor(item(carol, 10).getItemMeta().getDisplayName()).contains("Diamond (Carol)"));
        assertFalse(carol.getInventory().contains(Material.DIAMOND));

        // Shutdown disables the plugin, which has to end the running match, hand bets back and
        // restore arenas.
        server.shutdown();
        assertEquals(MatchState.FINISHED, match.getState());
        assertTrue(Duels.getMatchsManager().getMatchs().isEmpty());
        // Two emeralds, as held before the match, and no kit sword.
        assertEquals(2, count(alice, Material.EMERALD)); // the inventory from before the match
        assertEquals(0, count(alice, Material.DIAMOND_SWORD));
        assertEquals(3, count(carol, Material.DIAMOND)); // the bet went back
        // Ended by shutdown, so the message is the shutdown one and not the admin one.
        assertTrue(text(alice).contains("The match was called off because Phoenix Duels is shutting down."), text(alice));
        assertFalse(text(alice).contains("ended by an admin"), text(alice));
        assertEquals(Material.STONE, server.getWorld("world").getBlockAt(0, 64, 5).getType()); // arena restored
        // Shut down along with the plugin.
        assertTrue(((ScheduledThreadPoolExecutor) scheduler).isShutdown());
    }

    /** How many of the material the player holds (read without the stopped server). */
    static int count(CraftPlayer player, Material type) {
        // Adds up the stack amounts in every slot of the inventory, skipping empty slots, which
        // read as null.
        int total = 0;
        for (ItemStack item : player.getInventory().getContents())
            if (item != null && item.getType() == type) total += item.getAmount();
        return total;
    }
}
