/*
 * Drives the plugin's admin features as op players, through chat commands and editor menus. It
 * then checks the chat replies, the menu contents, the plugin's managers and the files in the data
 * folder. The helpers type a line and wait a few ticks, capture replies, render the open menu as
 * text, and poll files that the plugin writes from a queue. All tests share one server and data
 * folder, so each test uses its own admin. Several tests also remove the modes, kits or rules they
 * add, so the shared files and counts stay as the other tests expect.
 */
package com.norsavo.phoenixduels.jobs;

import static org.junit.jupiter.api.Assertions.*;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PluginTestBase;
import com.norsavo.phoenixduels.api.events.PlayerGlobalEloChangeEvent;
import com.norsavo.phoenixduels.configurations.SettingsConfiguration;
import com.norsavo.phoenixduels.managers.stats.PlayerStats;
import com.norsavo.phoenixduels.registry.ModePresetRegistry;
import com.norsavo.phoenixduels.registry.preset.ModePreset;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Admin jobs: modes, rules, kits, presets, settings, menu layouts, ratings, lobby, reload, diagnostics. */
class AdminJobsTest extends PluginTestBase {

    /** An admin who joined; each test uses its own, so the editor does not resume another test's page. */
    static CraftPlayer admin(String name) {
        CraftPlayer p = join(name, true);
        // Two more ticks let the server handle the join before the test sends commands.
        server.tick(2);
        return p;
    }

    /** The player types a line (a command, or a value the editor asked for). */
    static void type(CraftPlayer p, String line) {
        p.chat(line);
        // A condition that never holds just runs three paused ticks, which gives the plugin time
        // to handle the chat line. The false result is ignored.
        until(() -> false, 3);
    }

    /** The player types a line; returns what it is told (the first answer and what follows at once), without colours. */
    static String says(CraftPlayer p, String line) {
        // Clearing first means the result holds only the replies to this line.
        p.getReceivedMessages().clear();
        p.chat(line);
        // Waits up to 200 ticks for the first reply, then two more ticks so that lines sent right
        // after it are caught as well.
        until(() -> !p.getReceivedMessages().isEmpty(), 200);
        until(() -> false, 2);
        return ChatColor.stripColor(messages(p));
    }

    static void assertSays(CraftPlayer p, String line, String expected) {
        String said = says(p, line);
        // Uses contains rather than equals, because the reply may span several lines. Colours are
        // already stripped by says.
        assertTrue(said.contains(expected), line + " said: " + said);
    }

    /** The open menu: each item's material, name and lore, by slot. */
    static String view(CraftPlayer p) {
        // AIR slots are left out. Lore lines are joined by '|', so an empty lore line shows as
        // '||'. For example, name "Grouping" with lore "Put modes together in categories.", "",
        // "Enabled: no" renders as "Grouping Put modes together in categories.||Enabled: no".
        return menuText(p, true, it -> it.getType() == Material.AIR ? null
                : it.getType() + " " + name(it) + (lore(it, "|") == null ? "" : " " + lore(it, "|")));
    }

    /** A file of the data folder, "" while there is none (the plugin rewrites files in the background). */
    static String file(String path) {
        try {
            return new String(Files.readAllBytes(new File(platform.getDataFolder(), path).toPath()));
        } catch (java.io.IOException e) {
            // A missing file reads as "", which the tests use to check that a deletion removed the
            // file.
            return "";
        }
    }

    /** The file once it holds the text (files are written by a queue), or as it is after 100 ticks. */
    static String file(String path, String text) {
        // The result of until is ignored; the caller checks the returned text itself.
        until(() -> file(path).contains(text), 100);
        return file(path);
    }

    static void assertFile(String path, String text) {
        // On failure, the message shows the file's current text.
        assertTrue(file(path, text).contains(text), path + ": " + file(path));
    }

    /** Removes a kit a test made, so the Lite cap of 5 kits is not reached by the other tests. */
    static void dropKit(String id) {
        server.runOnMain(() -> {
            try {
                // Runs on the main thread. Checked exceptions are rethrown unchecked so that a
                // failure ends the test instead of being lost.
                Duels.getKitsManager().unregisterKit(Duels.getKitsManager().getKitOrNull(id), true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    // ---- 32: modes and categories

    @Test
    void modesAreCreatedEditedAndDeleted() throws Exception {
        CraftPlayer admin = admin("ModeAdmin");
        // Creating a mode also writes a kit file with the same id. A second create with that id is
        // refused with an "already" reply.
        assertSays(admin, "/phoenixduels createMode bridge", "Created");
        assertFile("modes/bridge.yml", "kit-id: bridge");
        assertFile("kits/bridge.yml", "bridge");
        assertSays(admin, "/phoenixduels createMode bridge", "already");

        editor(admin);
        click(admin, "Modes");
        assertTrue(view(admin).contains("Left-Click: Create mode."), view(admin));
        assertTrue(view(admin).contains("Grouping Put modes together in categories.||Enabled: no||⚠ Unlock this with Premium."), view(admin));
        click(admin, "Id: bridge");
        assertTrue(view(admin).contains("Mode bridge") && view(admin).contains("▪ A kit|▪ Their own inventory"), view(admin));
        // The click toggles the mode off, and the change reaches the mode file as enabled: false.
        click(admin, "Enabled");
        assertFile("modes/bridge.yml", "enabled: false");
        assertTrue(view(admin).contains("Clone Make a copy of this mode.||⚠ Unlock this with Premium."), view(admin));

        // Without a trailing confirm argument, deleteMode opens a confirmation menu instead of
        // deleting at once.
        type(admin, "/phoenixduels deleteMode bridge");
        assertTrue(view(admin).contains("Confirm"), view(admin));
        click(admin, "Confirm");
        assertTrue(ChatColor.stripColor(messages(admin)).contains("Deleted"), messages(admin));
        assertEquals("", file("modes/bridge.yml"));
        assertNull(Duels.getModesManager().getModeOrNull("bridge"));
        // The kit made along with the mode is removed as well, so the shared kit count stays below
        // the cap for the other tests.
        dropKit("bridge");
    }

    // ---- 33: rules

    @Test
    void rulesAreAddedConfiguredAndRemoved() throws Exception {
        CraftPlayer admin = admin("RuleAdmin");
        editor(admin);
        click(admin, "Modes");
        click(admin, "Id: classic");
        click(admin, "Rules");
        click(admin, "Add Rule");
        String creator = view(admin);
        // The rule creator must list rules by name, with locked rules mixed in rather than sorted
        // to the end.
        assertTrue(creator.indexOf("Drop Player Loot") < creator.indexOf("Ender Pearl cooldown")
                && creator.indexOf("Ender Pearl cooldown") < creator.indexOf("Extra Damage"), "by name, Lite's locked ones among them: " + creator);
        // Compares the raw display name, so the gold colour code must be kept.
        assertEquals("§6Drop Player Loot", admin.getOpenInventory().getTopInventory().getItem(slot(admin, "Drop Player Loot")).getItemMeta().getDisplayName());
        click(admin, "Ender Pearl cooldown");
        assertTrue(view(admin).contains("Ender Pearl cooldown Rule"), view(admin));
        assertFile("modes/classic.yml", "ENDER_PEARL");
        click(admin, "Ender Pearl cooldown Rule");
        click(admin, "Cooldown");
        // The editor takes the admin's next chat line as the value of the chosen setting.
        type(admin, "8");
        assertTrue(view(admin).contains("Cooldown Seconds before a player may throw another ender pearl.||Value: 8"), view(admin));
        assertFile("modes/classic.yml", "cooldown-seconds: 8");
        admin.closeInventory();
        // Reloading the modes from disk shows that the rule was saved to the file, not only held
        // in memory.
        admin.chat("/phoenixduels reload modes");
        assertEquals(1, Duels.getModesManager().getModeOrNull("classic").getRules().size(), "read back from the file");
        CraftPlayer other = admin("RuleAdmin2");
        editor(other);
        click(other, "Modes");
        click(other, "Id: classic");
        click(other, "Rules");
        // A second admin opens the editor fresh. A right-click on the rule removes it, which
        // leaves an empty rules list in the file.
        click(other, "Ender Pearl cooldown Rule", ClickType.RIGHT);
        assertFalse(view(other).contains("Ender Pearl cooldown Rule"), view(other));
        assertFile("modes/classic.yml", "rules: []");
    }

    // ---- 34: kits

    @Test
    void kitsAreCreatedFilledAndDeleted() throws Exception {
        CraftPlayer admin = admin("KitAdmin");
        editor(admin);
        click(admin, "Kits");
        assertTrue(view(admin).contains("Left-Click: Create kit."), view(admin));
        click(admin, "Add");
        click(admin, "Identifier");
        // The typed line becomes the new kit's identifier.
        type(admin, "archer");
        assertTrue(view(admin).contains("archer"), view(admin));
        server.runOnMain(() -> admin.getInventory().setItem(0, new ItemStack(Material.BOW)));
        // With a bow in hotbar slot 0, a shift-right-click on Items changes the kit's items. The
        // file check below expects BOW in the kit file afterwards.
        click(admin, "Items", ClickType.SHIFT_RIGHT);
        assertFile("kits/archer.yml", "BOW");
        assertTrue(view(admin).contains("Custom Layouts Let players arrange this kit's items.||Enabled: no||⚠ Unlock this with Premium."), view(admin));
        click(admin, "Delete");
        click(admin, "Confirm");
        assertEquals("", file("kits/archer.yml"));
        assertNull(Duels.getKitsManager().getKitOrNull("archer"));
    }

    // ---- 35: import a mode preset

    @Test
    void modePresetIsImportedOnceAnAddonInstallsIt() throws Exception {
        CraftPlayer admin = admin("PresetAdmin");
        // Before the preset is registered, the import answer names the add-on that provides it. An
        // unknown id is echoed back in the reply.
        assertSays(admin, "/phoenixduels importMode sumo", "ExtraModes");
        assertSays(admin, "/phoenixduels importMode nothing", "nothing");
        server.runOnMain(() -> {
            try {
                // Registers a preset from inline YAML the way an add-on would. The mode section
                // sets rounds-to-win to 3, and the kit section is empty.
                ModePresetRegistry.register(ModePreset.parse("sumo", "ExtraModes",
                        "preset: {name: '&eSumo', icon: SLIME_BALL}\nmode: {rounds-to-win: 3}\nkit: {}\n"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        editor(admin);
        click(admin, "Modes");
        // A right-click on Add opens the preset list. Registered presets offer import; the others
        // say which add-on they come with.
        click(admin, "Add", ClickType.RIGHT);
        assertTrue(view(admin).contains("Sumo Add-on: ExtraModes||Left-Click: import.")
                && view(admin).contains("Boxing This preset is not installed.||✖ Comes with the ExtraModes add-on"), view(admin));
        admin.closeInventory();
        String said = says(admin, "/phoenixduels importMode sumo");
        assertTrue(said.contains("sumo"), said);
        String mode = file("modes/sumo.yml", "kit-id");
        // An imported mode starts disabled and carries the permission node phoenixduels.mode.sumo.
        // It is also bound to a kit of the same id.
        assertTrue(mode.contains("rounds-to-win: 3") && mode.contains("enabled: false")
                && mode.contains("phoenixduels.mode.sumo") && mode.contains("kit-id: sumo"), mode);
        assertFile("kits/sumo.yml", "phoenixduels.kit.sumo");
        // The inline confirm argument deletes the mode without a menu. Its kit is then dropped
        // separately.
        admin.chat("/phoenixduels deleteMode sumo confirm");
        dropKit("sumo");
    }

    // ---- 36: plugin settings pages

    @Test
    void settingsPagesWriteTheirFiles() {
        CraftPlayer admin = admin("SettingsAdmin");
        editor(admin);
        click(admin, "Settings");
        click(admin, "Match");
        // Each click toggles a setting. The checks show the new state in the menu lore, in the
        // live configuration and in config.yml.
        click(admin, "Floor Kill");
        assertTrue(view(admin).contains("Floor Kill A player who falls below the arena dies.||Enabled: no"), view(admin));
        assertFalse(Duels.getConfiguration().isMatchFloorKillEnabled());
        assertFile("config.yml", "floor-kill: false");
        click(admin, "Go Back");
        click(admin, "Feature Toggling");
        click(admin, "Armor Coloring");
        assertTrue(view(admin).contains("Armor Coloring Colour leather armour by team.||Disabled: yes"), view(admin));
        click(admin, "Go Back");
        click(admin, "General");
        click(admin, "Max Bet Items");
        // The typed 3 becomes the bet limit, shown as "3 items" and saved as max-items-per-player.
        type(admin, "3");
        assertTrue(view(admin).contains("Max Bet Items The most items a player may bet.||Value: 3 items"), view(admin));
        assertFile("feature_toggles.yml", "disable-leather-armor-coloring: true");
        assertFile("config.yml", "max-items-per-player: 3");
        click(admin, "Go Back");
        click(admin, "Plugin");
        click(admin, "Worlds");
        // The Filtering click is checked through the live worlds mode, ENABLED_WORLDS, which
        // config.yml also holds under should-use.
        click(admin, "Filtering");
        assertEquals(SettingsConfiguration.WorldsMode.ENABLED_WORLDS, Duels.getConfiguration().getWorldsMode());
        assertEquals(SettingsConfiguration.CommandsMode.WHITELIST, Duels.getConfiguration().getMatchCommandsMode());
        assertFile("config.yml", "should-use: ENABLED_WORLDS");
        click(admin, "Go Back");
        click(admin, "Commands");
        // Toggling a command's registration only takes effect after a reload, as the chat warns.
        // After the reload, /duelsettings is no longer a known command.
        click(admin, "Command /duelsettings");
        assertTrue(ChatColor.stripColor(messages(admin)).contains("Reload the plugin for the command change to take effect."));
        admin.closeInventory();
        assertSays(admin, "/phoenixduels reload", "The plugin was reloaded.");
        assertSays(admin, "/duelsettings", "Unknown command");
    }

    // ---- 37: menu layouts

    @Test
    void menuLayoutIsEditedInGame() {
        CraftPlayer admin = admin("LayoutAdmin");
        // An unknown menu name is answered with the list of menus that can be edited.
        assertSays(admin, "/phoenixduels editLayout nothing", "Menus: confirmation_menu, create_match");
        admin.chat("/phoenixduels editLayout queue");
        click(admin, "Play Unranked Game");
        click(admin, "Slots");
        // Moves the unranked queue item to slot 10. Save writes the layout, and the next /queue
        // shows the item there.
        type(admin, "10");
        click(admin, "Go Back");
        click(admin, "Save");
        assertTrue(ChatColor.stripColor(messages(admin)).contains("queue"), messages(admin));
        admin.closeInventory();
        admin.chat("/queue");
        assertTrue(view(admin).contains("10: SLIME_BALL Play Unranked Game"), view(admin));
    }

    // ---- 38: player ratings and stats

    @Test
    void ratingsAndStatsAreSetByCommand() {
        CraftPlayer admin = admin("RatingAdmin");
        CraftPlayer rated = join("Rated", false);
        List<String> changes = new ArrayList<>();
        // The listener records each global rating change as "old>new" for the assertion below.
        server.runOnMain(() -> Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(PlayerGlobalEloChangeEvent e) {
                changes.add(e.getOldGlobalRating() + ">" + e.getNewGlobalRating());
            }
        }, platform));
        int start = Duels.getEloRanking().getDefaultRating();
        int modes = Duels.getModesManager().countModes();
        assertSays(admin, "/phoenixduels setRating Rated classic 1500", "Set.");
        assertSays(admin, "/phoenixduels addRating Rated classic 20", "Added.");
        // Setting 1500 and then adding 20 gives 1520 for classic.
        assertEquals(1520, Duels.getPlayersManager().getCachedDataNow(rated).getRankingScore("classic", 0));
        // The global rating is the rounded mean over all modes, where the other modes keep the
        // default. For example, with a default of 1000 and 3 modes: round((1500 + 2000) / 3) =
        // 1167. The first change comes from setRating, so it reads "1000>1167".
        assertEquals(start + ">" + Math.round((1500 + start * (modes - 1)) / (double) modes), changes.get(0), "the global rating: " + changes);
        assertSays(admin, "/phoenixduels setRating Nobody classic 5", "Nobody");

        assertSays(admin, "/phoenixduels set kills Rated 7", "Set.");
        // The stats object is fetched once. The later check on the same instance shows that reset
        // clears it in place.
        PlayerStats stats = Duels.getStatsManager().getPlayerStats(rated.getUniqueId(), PlayerStats.MatchType.UNRANKED);
        assertEquals(7, stats.getTotalKills());
        assertSays(admin, "/phoenixduels reset Rated", "Reset.");
        assertEquals(start, Duels.getPlayersManager().getCachedDataNow(rated).getRankingScore("classic", 0));
        assertEquals(0, stats.getTotalKills());
    }

    // ---- 39: lobby

    @Test
    void lobbyIsSetWhereTheAdminStands() {
        CraftPlayer admin = admin("LobbyAdmin");
        server.runOnMain(() -> admin.teleport(new Location(admin.getWorld(), 10.7, 70, -3.2)));
        // setLobby snaps the position to the block centre. x 10.7 becomes floor(10.7) + 0.5 =
        // 10.5, and z -3.2 becomes floor(-3.2) + 0.5 = -4 + 0.5 = -3.5.
        assertSays(admin, "/phoenixduels setLobby", "lobby is set");
        Location lobby = Duels.getStorage().getLobbyLocation().get();
        assertEquals(10.5, lobby.getX());
        assertEquals(-3.5, lobby.getZ());
        assertFile("cache/storage.yml", "-3.5");
    }

    // ---- 40: reload

    @Test
    void reloadReadsEditedFilesAgain() throws Exception {
        CraftPlayer admin = admin("ReloadAdmin");
        // Each step edits a file on disk, runs one reload scope, then checks that the new text is
        // in use.
        edit("translations/translations.en.yml", "There is no map \"%identifier%\".", "No map is called %identifier%.");
        assertSays(admin, "/phoenixduels reload translations", "messages were reloaded");
        assertSays(admin, "/phoenixduels reload map nomap", "No map is called nomap.");
        edit("menus/queue.yml", "Queue Options", "Pick a queue");
        assertSays(admin, "/phoenixduels reload menus", "menus were reloaded");
        admin.chat("/queue");
        assertTrue(view(admin).startsWith("Pick a queue"), view(admin));
        admin.closeInventory();
        edit("modes/soup.yml", "display-name: Soup", "display-name: Stew");
        assertSays(admin, "/phoenixduels reload modes", "modes were reloaded");
        assertEquals("Stew", Duels.getModesManager().getModeOrNull("soup").getDisplayName());
        edit("config.yml", "maximum-allowed-rounds: 10", "maximum-allowed-rounds: 4");
        assertSays(admin, "/phoenixduels reload config", "settings were reloaded");
        assertEquals(4, Duels.getConfiguration().getMatchMaximumAllowedRounds());
        edit("kits/uhc.yml", "display-name: UHC", "display-name: Hardcore");
        assertSays(admin, "/phoenixduels reload kits", "kits were reloaded");
        assertEquals("Hardcore", Duels.getKitsManager().getKitOrNull("uhc").getDisplayName());
        admin.chat("/phoenixduels createMap reloadme");
        assertSays(admin, "/phoenixduels reload map reloadme", "The map reloadme was reloaded.");
        edit("kits/soup.yml", "display-name: Soup", "display-name: Broth");
        // A full reload picks up the kit edit. The soup mode keeps "Stew" from its earlier edited
        // file.
        assertSays(admin, "/phoenixduels reload all", "plugin was reloaded");
        assertEquals("Broth", Duels.getKitsManager().getKitOrNull("soup").getDisplayName());
        assertEquals("Stew", Duels.getModesManager().getModeOrNull("soup").getDisplayName());
        editor(admin);
        click(admin, "Reload");
        assertTrue(ChatColor.stripColor(messages(admin)).contains("plugin was reloaded"));
        // The editor's Reload closes the menu, leaving only the player's own crafting view open.
        assertEquals(InventoryType.CRAFTING, admin.getOpenInventory().getType());
    }

    static void edit(String path, String from, String to) throws Exception {
        String text = file(path);
        // Requires the original text, so a changed default fails here instead of silently editing
        // nothing.
        assertTrue(text.contains(from), path + ": " + text);
        Files.write(new File(platform.getDataFolder(), path).toPath(), text.replace(from, to).getBytes());
    }

    // ---- 41: diagnostics and the Premium sub-commands in Lite

    @Test
    void diagnosticsAndPremiumSubCommands() {
        CraftPlayer admin = admin("DoctorAdmin");
        admin.chat("/phoenixduels createMap m1"); // a map with no template: the doctor finds errors
        admin.chat("/phoenixduels doctor file");
        // The report is written in the background, so the test polls for up to 100 ticks for the
        // saved notice.
        until(() -> messages(admin).contains("report was saved"), 100);
        String report = ChatColor.stripColor(messages(admin));
        assertTrue(report.contains("Duels health check") && report.matches("(?s).*Modes: \\d.*") && !report.contains("Missing"), report);
        // Exactly one report file, named with the doctor- prefix, is expected in the data folder.
        File[] saved = platform.getDataFolder().listFiles((dir, name) -> name.startsWith("doctor-"));
        assertTrue(saved.length == 1 && file(saved[0].getName()).contains("Duels health check"), report);
        assertTrue(report.contains("Map m1: ") && !report.contains("/phoenixduels validate"), report); // Lite has no validate
        admin.chat("/phoenixduels deleteMap m1 confirm");
        admin.chat("/phoenixduels changelog");
        assertTrue(view(admin).contains("v1.0.0"), view(admin));
        admin.closeInventory();
        admin.getReceivedMessages().clear();
        admin.chat("/phoenixduels link");
        // In the test, the web service can't be reached. The reply must first say that it is
        // asking, then that it could not reach the service.
        until(() -> messages(admin).contains("could not"), 100);
        assertTrue(ChatColor.stripColor(messages(admin)).matches("(?s)Asking the web service.*\nThe web service could not be reached.*"), messages(admin));
        assertSays(admin, "/phoenixduels dashboard", "Coming soon");
        assertSays(admin, "/phoenixduels goldenhead", "Golden Head is a Premium feature");
        assertSays(admin, "/phoenixduels addons", "Addons is a Premium feature");
        // clonemode is not a known sub-command here, so it gets the unknown-argument reply.
        assertSays(admin, "/phoenixduels clonemode classic", "Unknown argument");
    }

    // ---- 53: configured menu-item actions

    @Test
    void menuItemActionsRun() throws Exception {
        CraftPlayer player = join("Clicker", false);
        // Replaces the empty items map of the queue menu with two items. Help runs six actions of
        // different kinds. Lost points [MENU] at a menu that doesn't exist.
        edit("menus/queue.yml", "items: {}", "items:\n  help:\n    material: BOOK\n    slot: 0\n    display-name: '&aHelp'\n"
                + "    actions:\n    - '[MESSAGE] &eWelcome to the queues'\n    - '[SOUND] UI_BUTTON_CLICK;1;1'\n"
                + "    - '[COMMAND] console;eco give %player% 5'\n    - '[TITLE] &6Hello;&7there;0;20;0'\n    - '[ACTION_BAR] &bbar text'\n"
                + "    - '[MENU] settings'\n  lost:\n    material: PAPER\n    slot: 1\n    display-name: '&aLost'\n    actions:\n    - '[MENU] nosuchmenu'\n");
        // Reloaded from the console, so the player's chat stays free of the reload reply.
        server.consoleCommand("phoenixduels reload menus");
        player.chat("/queue");
        click(player, "Help");
        assertTrue(ChatColor.stripColor(messages(player)).contains("Welcome to the queues"), messages(player));
        assertFalse(player.getHeardSounds().isEmpty());
        // The console command gives the player 5 through the economy provider registered with the
        // services manager.
        assertTrue(server.getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class).getProvider().getBalance(player) == 5);
        // The [MENU] action has replaced the queue menu with the settings menu.
        assertTrue(view(player).startsWith("Your Settings"), view(player));
        assertEquals("§6Hello", player.getShownTitle().title());
        assertEquals("§7there", player.getShownTitle().subtitle());
        assertEquals(List.of("§bbar text"), player.getReceivedActionBars());
        player.chat("/queue");
        click(player, "Lost");
        // The bad menu name gives a syntax message, and it is the last line the player received.
        assertTrue(messages(player).endsWith("§7Invalid arguments for action \"MENU\". Expected syntax: <menu>"), messages(player));
    }
}
