/*
 * Drives the admin's map workflow end to end as a player would, through /phoenixduels commands,
 * editor clicks and sneaking at spots, then checks the maps manager, the world's blocks and the
 * files under the data folder. The tests run in @Order sequence and share state. Order 24 makes
 * the wizard map held in shared, and every later test edits that map or relies on the arena it
 * built at x and z 100..110. The helpers read inventories and move players inside
 * server.runOnMain, and poll with until where a result such as a file write or an arena count may
 * appear later.
 */
package com.norsavo.phoenixduels.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PluginTestBase;
import com.norsavo.phoenixduels.internal.ArenaLocation;
import com.norsavo.phoenixduels.internal.blockdiff.BlockDiffStateStore;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;

/** The admin's map jobs: the admin command, the editor, maps, arenas, regions, regeneration and WorldEdit. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MapJobsTest extends PluginTestBase {

    /** The map the wizard made (floor x 100..110, z 100..110), used by the later tests. */
    private static Map shared;

    // ---------------------------------------------------------------- helpers

    /** The lines the player got since the last look, without colours; the list is emptied. */
    static String said(CraftPlayer p) {
        // Two ticks let messages sent by scheduled tasks arrive. Clearing afterwards means the
        // next call sees only newer lines, which is why several tests call said() once to discard
        // old messages before the click they check.
        server.tick(2);
        String text = ChatColor.stripColor(messages(p));
        p.getReceivedMessages().clear();
        return text;
    }

    static boolean fileExists(String path) {
        // Polls, bounded by 800, because the file may be written after the command returns.
        // Returns false if it never shows up.
        return until(() -> new File(platform.getDataFolder(), path).isFile(), 800);
    }

    static Inventory top(CraftPlayer p) {
        return server.runOnMain(() -> p.getOpenInventory().getTopInventory());
    }

    static String lore(ItemStack item) {
        // Gives an empty string for a missing item, meta or lore, so a contains check fails with a
        // readable message instead of throwing.
        return item == null || !item.hasItemMeta() || item.getItemMeta().getLore() == null ? "" : ChatColor.stripColor(String.join("\n", item.getItemMeta().getLore()));
    }

    static String title(CraftPlayer p) {
        return ChatColor.stripColor(server.runOnMain(() -> p.getOpenInventory().getTitle()));
    }

    static void teleport(CraftPlayer p, double x, double y, double z) {
        server.runOnMain(() -> p.teleport(new Location(world(), x, y, z)));
    }

    static Set<String> mapIds() {
        // Copied into a HashSet so a caller can subtract an earlier snapshot, as wizardMap does,
        // to find a new map.
        return server.runOnMain(() -> new HashSet<>(Duels.getMapsManager().getMapsIdentifier()));
    }

    /** Opens the editor's map list (the Lite welcome book first, the first time). */
    static void openMaps(CraftPlayer admin) {
        editor(admin);
        // The editor resumes the page closed last: go back to the main page.
        for (int i = 0; i < 5 && !name(top(admin).getItem(10)).equals("Maps"); i++) click(admin, "Back");
        click(admin, "Maps");
    }

    /** The shared map's page of the editor (its settings, stage 4). */
    static void openShared(CraftPlayer admin) {
        openMaps(admin);
        click(admin, "Id: " + shared.getIdentifier());
    }

    static CraftPlayer admin() {
        CraftPlayer admin = (CraftPlayer) Bukkit.getPlayerExact("MapAdmin");
        // Reuses MapAdmin if already online. Otherwise it is joined with true, as the admins
        // elsewhere in this class are.
        return admin != null ? admin : join("MapAdmin", true);
    }

    static String mapFile(Map map) {
        try {
            // An IOException yields an empty string, so until loops that look for text in the file
            // keep retrying instead of failing.
            return new String(java.nio.file.Files.readAllBytes(new File(platform.getDataFolder(), "maps/" + map.getIdentifier() + ".yml").toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * Builds an arena in the world (a stone floor from x0,60,z0 to x0+10,60,z0+10) and makes a map of it with the
     * editor wizard: free mode, universal region, a spawn for team 1 and team 2, "Create template". Returns the map.
     */
    static Map wizardMap(CraftPlayer admin, int x0, int z0) {
        // Inclusive bounds give an 11 by 11 floor. For x0 = 100, that is x 100..110 at y 60.
        for (int x = x0; x <= x0 + 10; x++)
            for (int z = z0; z <= z0 + 10; z++) setBlock(x, 60, z, Material.STONE);
        // A snapshot of the ids taken before the wizard, so the one new id can be found afterwards
        // by set difference.
        Set<String> before = mapIds();
        openMaps(admin);
        click(admin, "Add");
        // The region spans the floor from y 60 to 66. The two spawns sit 2.5 and 8.5 blocks in
        // from the corner; for x0 = 100, z0 = 100, that is (102.5, 61, 102.5) and (108.5, 61,
        // 108.5).
        freeModeArena(admin, new double[]{x0, 60, z0}, new double[]{x0 + 10, 66, z0 + 10},
                new double[]{x0 + 2.5, 61, z0 + 2.5}, new double[]{x0 + 8.5, 61, z0 + 8.5});
        assertEquals("[2/3] Setting regions and spawns", title(admin));
        click(admin, "First Team");
        assertEquals("New map: First Team spawns", title(admin));
        click(admin, "Go Back");
        click(admin, "Create template");
        Set<String> after = mapIds();
        after.removeAll(before);
        // Exactly one map must be new. The failure message is built lazily from the current ids
        // and chat.
        assertEquals(1, after.size(), () -> "maps now " + mapIds() + " / " + said(admin));
        return Duels.getMapsManager().getMapOrNull(after.iterator().next());
    }

    // ---------------------------------------------------------------- jobs

    /** Help lists only what the sender may run (add-on sub-commands too), each sub-command has its permission, tab completion. */
    @Test @Order(22)
    void adminCommandHelpPermissionsAndTabCompletion() {
        CraftPlayer admin = join("HelpAdmin", true);
        CraftPlayer builder = join("Builder", false);
        // Builder holds only the createmap permission, so help, command use and tab completion can
        // be compared against the op admin.
        server.runOnMain(() -> builder.addAttachment(platform, "phoenixduels.admin.createmap", true));

        admin.chat("/phoenixduels");
        String help = said(admin);
        assertTrue(help.contains("createMap") && help.contains("deleteMap") && help.contains("importMode <preset>"), help);
        admin.chat("/phoenixduels goldenhead");
        assertTrue(said(admin).contains("Golden Head is a Premium feature."));

        builder.chat("/phoenixduels");
        String limited = said(builder);
        assertTrue(limited.contains("createMap") && !limited.contains("deleteMap"), limited);
        builder.chat("/phoenixduels deleteMap anything");
        assertTrue(said(builder).contains("You are not allowed to use this command."));

        // Completion filters by both the typed prefix and permission: the admin gets both entries
        // starting with cre, the builder gets only createMap, and the reload argument me completes
        // to menus.
        assertEquals(List.of("createMap", "createMode"), server.runOnMain(() -> server.getCommandMap().tabComplete(admin, "phoenixduels cre")));
        assertEquals(List.of("createMap"), server.runOnMain(() -> server.getCommandMap().tabComplete(builder, "phoenixduels ")));
        assertEquals(List.of("menus"), server.runOnMain(() -> server.getCommandMap().tabComplete(admin, "phoenixduels reload me")));
    }

    /** On Lite the first /phoenixduels editor shows the welcome book, then the editor opens. */
    @Test @Order(23)
    void openEditor() {
        CraftPlayer admin = join("EditorAdmin", true);
        admin.chat("/phoenixduels editor");
        server.tick(2);
        // On Lite the first editor command opens the welcome book instead of the editor. The
        // second command, below, opens the editor.
        assertNotNull(admin.getOpenedBook());
        String page = ChatColor.stripColor(((BookMeta) admin.getOpenedBook().getItemMeta()).getPage(1));
        assertTrue(page.startsWith("Thank you for installing Phoenix Duels! We hope") && page.contains("get Premium. Everything"), page);
        admin.chat("/phoenixduels editor");
        server.tick(2);
        Inventory main = top(admin);
        assertTrue(title(admin).startsWith("Phoenix Duels "), title(admin));
        assertEquals("Leave", name(main.getItem(40)));
        assertEquals("Maps", name(main.getItem(10)));
        assertEquals("Modes", name(main.getItem(11)));
        click(admin, "Maps");
        String maps = title(admin);
        server.runOnMain(admin::closeInventory);
        // Reopening after closing on the Maps page must resume that page, so its title must match
        // the one recorded before closing.
        admin.chat("/phoenixduels editor");
        server.tick(2);
        assertEquals(maps, title(admin));
    }

    /** A map made by command, and one made with the editor wizard. */
    @Test @Order(24)
    void createMapByCommandAndByWizard() {
        CraftPlayer admin = admin();
        admin.chat("/phoenixduels createMap cmdmap");
        assertTrue(said(admin).contains("Created."));
        // A second createMap with the same id is refused. The file check confirms the first one
        // was saved.
        admin.chat("/phoenixduels createMap cmdmap");
        assertTrue(said(admin).contains("There is already a map \"cmdmap\"."));
        assertTrue(fileExists("maps/cmdmap.yml"));

        Map map = shared = wizardMap(admin, 100, 100);
        String text = said(admin);
        assertTrue(text.contains("The saved arena was updated."), text);
        // Stage 4 means the wizard finished. One arena and exactly two teams with spawns match the
        // two spawns wizardMap placed.
        assertEquals(4, map.getAssistanceStage());
        assertEquals(1, map.getArenas().size());
        assertEquals(2, map.getTemplate().getTeams().stream().filter(t -> !t.getPositions().isEmpty()).count());
        assertTrue(fileExists("maps/" + map.getIdentifier() + ".yml"));
        assertTrue(title(admin).contains(map.getIdentifier()), title(admin));
    }

    /** A setting of the map; teleport to its arena by command and from the map list; reorder the list; delete a map in the editor and by command. */
    @Test @Order(25)
    void mapSettingsListTeleportAndDelete() {
        CraftPlayer admin = admin();
        openMaps(admin);
        ItemStack entry = top(admin).getItem(slot(admin, "Id: " + shared.getIdentifier()));
        assertTrue(lore(entry).contains("Arenas: 1"), lore(entry));
        assertTrue(lore(top(admin).getItem(slot(admin, "Add"))).contains("Left-Click: Create map."), lore(top(admin).getItem(slot(admin, "Add"))));
        click(admin, "Id: " + shared.getIdentifier());
        click(admin, "Teleport Lobby");
        assertTrue(shared.isTeleportToLobby());
        // The flag is checked in memory at once, but the file is polled because saving may lag
        // behind.
        assertTrue(until(() -> mapFile(shared).contains("teleport-to-lobby: true"), 800), mapFile(shared));

        admin.chat("/phoenixduels tpArena " + shared.getIdentifier());
        assertTrue(said(admin).contains("Teleported."));
        // Block 105 is the middle of the floor at x and z 100..110.
        assertEquals(105, admin.getLocation().getBlockX());
        assertEquals(105, admin.getLocation().getBlockZ());

        teleport(admin, 0, 64, 0);
        openMaps(admin);
        // A shift-left click on a map entry teleports, instead of opening the map's page as a
        // plain click does.
        click(admin, "Id: " + shared.getIdentifier(), ClickType.SHIFT_LEFT);
        assertTrue(said(admin).contains("Teleported."));
        assertEquals(105, admin.getLocation().getBlockX());
        openMaps(admin);
        String first = name(top(admin).getItem(10)), second = name(top(admin).getItem(11));
        click(admin, "Reordering");
        // In reordering mode, clicking slot 10 then slot 11 swaps their entries. This needs at
        // least two maps, which cmdmap and shared provide.
        click(admin, 10);
        click(admin, 11);
        assertEquals(List.of(second, first), List.of(name(top(admin).getItem(10)), name(top(admin).getItem(11))));

        Map doomed = wizardMap(admin, 200, 100);
        click(admin, "Delete");
        click(admin, "Confirm");
        assertTrue(said(admin).contains("The map was deleted."));
        // After deletion the editor returns to the Maps list.
        assertEquals("Maps", title(admin));
        assertFalse(mapIds().contains(doomed.getIdentifier()));

        admin.chat("/phoenixduels createMap oldmap");
        assertTrue(fileExists("maps/oldmap.yml"));
        // From the console, deleteMap without confirm only prints the confirm hint and keeps the
        // map. The repeat with confirm removes both the map and its file.
        server.consoleCommand("phoenixduels deleteMap oldmap");
        List<String> console = server.getConsoleSender().getReceivedMessages();
        assertTrue(ChatColor.stripColor(String.join("\n", console)).contains("Type /phoenixduels deleteMap oldmap confirm"), console.toString());
        assertTrue(mapIds().contains("oldmap"));
        server.consoleCommand("phoenixduels deleteMap oldmap confirm");
        assertFalse(mapIds().contains("oldmap"));
        assertFalse(new File(platform.getDataFolder(), "maps/oldmap.yml").exists());
    }

    /** The arena list copies the arena where the admin stands (WorldEdit paste), undoArena takes it back, and a copy is deleted from the list. */
    @Test @Order(26)
    void arenaCopyUndoAndDelete() {
        CraftPlayer admin = admin();
        openShared(admin);
        click(admin, "Arenas");
        assertTrue(name(top(admin).getItem(10)).contains("Arena #1"));
        copyArena(admin);
        String text = said(admin);
        assertTrue(text.contains("The arena was copied") && text.contains("Click to undo the new arena"), text);
        // The copy lands 30 blocks east, so the original floor corner (110, 60, 110) reappears at
        // (140, 60, 110).
        assertEquals(Material.STONE, block(140, 60, 110));

        admin.chat("/phoenixduels undoArena");
        String undo = said(admin);
        assertTrue(undo.contains("The arena was removed."), undo);
        assertEquals(1, shared.getArenas().size());
        // Undo removes both the arena entry and its pasted blocks: (130, 60, 100) is the copy's
        // corner. Only one undo is available, so the second reports nothing to undo.
        assertEquals(Material.AIR, block(130, 60, 100));
        admin.chat("/phoenixduels undoArena");
        assertTrue(said(admin).contains("There is nothing to undo any more."));

        openShared(admin);
        click(admin, "Arenas");
        copyArena(admin);
        // A shift-left click plus Confirm deletes the copy, Arena #2, clearing its blocks while
        // the original floor at (100, 60, 100) stays.
        click(admin, "Arena #2", ClickType.SHIFT_LEFT);
        click(admin, "Confirm");
        assertTrue(said(admin).contains("The arena was deleted"));
        assertEquals(1, shared.getArenas().size());
        assertEquals(Material.AIR, block(130, 60, 100));
        assertEquals(Material.STONE, block(100, 60, 100));
    }

    /** Clicks the arena list's add slot and sneaks where the copy goes: 30 blocks east of the first arena. */
    private static void copyArena(CraftPlayer admin) {
        // Empties the chat first, so the caller's said() reads only the lines from this copy.
        said(admin);
        click(admin, "Add Arena");
        // Sneaking at 135.5 places the copy 30 east of the first arena's middle, 105.5, and (130,
        // 60, 100) then becomes the copy's stone corner.
        sneakAt(admin, 135.5, 63, 105.5);
        assertTrue(until(() -> shared.getArenas().size() == 2, 800));
        assertEquals(Material.STONE, block(130, 60, 100));
    }

    /** Grid mode is Premium: Lite shows the teaser in the wizard, the generator refuses, undoGrid has nothing. */
    @Test @Order(27)
    void gridGenerationIsATeaserOnLite() {
        CraftPlayer admin = admin();
        Set<String> before = mapIds();
        openMaps(admin);
        click(admin, "Add");
        said(admin);
        click(admin, "Grid Mode");
        String text = said(admin);
        assertTrue(text.contains("Grid Mode is a Premium feature."), text);
        // Calls the generator directly, on the main thread, to show it refuses even when the
        // wizard is bypassed. The arena count and the map ids must stay unchanged.
        server.runOnMain(() -> Duels.getGridArenaGenerator().generateGrid(shared, admin.getLocation(), 10, 3, 3, admin));
        assertTrue(said(admin).contains("Grid generation is a Premium feature."));
        assertEquals(1, shared.getArenas().size());
        assertEquals(before, mapIds());
        admin.chat("/phoenixduels undoGrid");
        assertTrue(said(admin).contains("There is nothing to undo any more."));
    }

    /** The arena's template page sets the spectator spot and a third team's spawn, stored from the arena's reference. */
    @Test @Order(28)
    void arenaRegionsAndSpawns() {
        CraftPlayer admin = admin();
        openShared(admin);
        click(admin, "Template");
        click(admin, "Spectator Position");
        sneakAt(admin, 104.5, 61, 106.5);
        // The spot is stored relative to the arena's reference. Sneaking at x 104.5 gives -0.5 and
        // at z 106.5 gives 1.5, so the reference is at x 105, z 105. PhysicalArena adds it back,
        // giving block 104, 106.
        assertEquals(-0.5, shared.getTemplate().getSpectatorLocation().getX());
        assertEquals(1.5, shared.getTemplate().getSpectatorLocation().getZ());
        Location spectator = new PhysicalArena(shared, shared.getArenas().get(0)).getSpectatorLocation();
        assertEquals(104, spectator.getBlockX());
        assertEquals(106, spectator.getBlockZ());
        click(admin, "Third Team");
        assertEquals("Team spawns of " + shared.getIdentifier(), title(admin));
        click(admin, "Add");
        sneakAt(admin, 103.5, 61, 107.5);
        // Index 2 is the third team. Its single spawn is the one placed just above.
        assertEquals(1, shared.getTemplate().getTeams().get(2).getPositions().size());
        assertTrue(until(() -> mapFile(shared).contains("spectator"), 800), mapFile(shared));
    }

    /** With regeneration on (WorldEdit engine on Lite), a block broken during a duel is back after it; the arena is busy meanwhile. */
    @Test @Order(29)
    void arenaRegeneratesAfterAMatch() {
        CraftPlayer admin = admin();
        // The lobby is set first, and Classic is allowed on the map, so the duel below can be
        // matched to it.
        admin.chat("/phoenixduels setLobby");
        openShared(admin);
        click(admin, "Allowed Modes");
        click(admin, "Allow Mode");
        click(admin, "Classic");
        openShared(admin);
        click(admin, "Regeneration");
        click(admin, "Enabled");
        assertTrue(shared.isRegenerationEnabled());
        server.runOnMain(admin::closeInventory);

        CraftPlayer alice = join("Alice", false), bob = join("Bob", false);
        // Waits until both players' data is cached before the duel command, so the request is not
        // sent before the players are loaded.
        assertTrue(until(() -> Duels.getPlayersManager().getPlayerIfCached(bob, false) != null && Duels.getPlayersManager().getPlayerIfCached(alice, false) != null, 800));
        alice.chat("/duel Bob classic 1");
        bob.chat("/duel accept Alice");
        assertTrue(until(() -> alice.getShownTitle() != null && alice.getShownTitle().title().contains("FIGHT"), 800));
        // Alice stands on the first team spawn, x0 + 2.5 = 102.5.
        assertEquals(102.5, alice.getLocation().getX());
        // Zero free instances means the only arena is taken by the running match.
        assertEquals(0, (int) server.runOnMain(() -> Duels.getMapsManager().getMapPool(shared).countAvailableInstances()));
        setBlock(103, 60, 103, Material.AIR);
        server.runOnMain(() -> bob.damage(1000, alice));
        assertTrue(said(alice).contains("Alice won the match!"));
        // The floor block broken mid-match must return to stone once the match ends, and the arena
        // becomes available again.
        assertTrue(until(() -> block(103, 60, 103) == Material.STONE, 800));
        assertEquals(1, (int) server.runOnMain(() -> Duels.getMapsManager().getMapPool(shared).countAvailableInstances()));
    }

    /** Premium: on Lite the map's auto-generation button is locked and shows the Premium teaser. */
    @Test @Order(30)
    void autoGenerationIsATeaserOnLite() {
        CraftPlayer admin = admin();
        openShared(admin);
        int slot = slot(admin, "Auto Generation");
        assertTrue(lore(top(admin).getItem(slot)).contains("Unlock this with Premium."), lore(top(admin).getItem(slot)));
        said(admin);
        click(admin, slot);
        String text = said(admin);
        assertTrue(text.contains("Arena Auto Generation is a Premium feature."), text);
        assertFalse(shared.isAutoGenerationEnabled());
    }

    /** Premium: on Lite the editor's groups button and the map's group button are locked teasers. */
    @Test @Order(31)
    void mapGroupsAreATeaserOnLite() {
        CraftPlayer admin = admin();
        openMaps(admin);
        // Back from the Maps list reaches the main page, whose slot 12 holds the groups button.
        click(admin, "Back");
        assertTrue(lore(top(admin).getItem(12)).contains("Unlock this with Premium."), lore(top(admin).getItem(12)));
        openShared(admin);
        assertTrue(lore(top(admin).getItem(slot(admin, "Group"))).contains("Unlock this with Premium."));
        assertFalse(new File(platform.getDataFolder(), "groups.yml").exists());
    }

    /** A map deleted in the editor moves its saved arena aside, into blobs/deleted. */
    @Test @Order(32)
    void deletedMapMovesItsSavedArenaAside() {
        CraftPlayer admin = admin();
        Map doomed = wizardMap(admin, 300, 100);
        File blobs = new File(platform.getDataFolder(), "blobs");
        // The wizard saved the arena as blobs/<blob key>.schem. Deletion must move that file under
        // blobs/deleted rather than remove it.
        assertTrue(new File(blobs, doomed.getBlobKey() + ".schem").isFile());
        click(admin, "Delete");
        click(admin, "Confirm");
        assertFalse(new File(blobs, doomed.getBlobKey() + ".schem").exists());
        assertTrue(new File(blobs, "deleted/" + doomed.getBlobKey() + ".schem").isFile());
    }

    /** A second load of the saved arena states still releases whoever waited on the first. */
    @Test @Order(33)
    void reloadedStatesReleaseEarlierWaiters() throws Exception {
        File states = new File(folder.toFile(), "states");
        states.mkdirs();
        Files.write(new File(states, "arena.bdst").toPath(), new byte[]{1});
        List<Runnable> tasks = new ArrayList<>();
        // The store gets the states folder, the bdst extension, an executor that only collects
        // tasks into the list, and an error handler that ignores errors, so nothing runs until the
        // test runs the tasks.
        BlockDiffStateStore store = new BlockDiffStateStore(() -> states, "bdst", tasks::add, (message, e) -> { });
        store.load();
        CompletableFuture<Void> waiting = store.whenReady("arena");
        // The second load starts while the first is still pending. The future taken from the first
        // must still be completed.
        store.load();
        // Iterates a copy, so tasks queued while running do not change the list being walked.
        new ArrayList<>(tasks).forEach(Runnable::run);
        assertTrue(waiting.isDone());
    }

    /** A template whose arena lost its world is made again in the wizard, which replaces that arena. */
    @Test @Order(34)
    void redoneTemplateReplacesTheStaleArena() {
        CraftPlayer admin = admin();
        Map map = wizardMap(admin, 400, 100);
        // Swaps the arena for one whose reference names a world called gone, on the main thread.
        server.runOnMain(() -> map.getArenas().set(0, new VirtualArena(new ArenaLocation("gone", 405, 60, 105))));
        openMaps(admin);
        click(admin, "Id: " + map.getIdentifier());
        click(admin, "Template");
        click(admin, "Confirm");
        // Confirming a new template sends the map back to stage 2, so the region and spawns must
        // be set again below.
        assertEquals(2, map.getAssistanceStage());
        click(admin, "Universal Region");
        sneakAt(admin, 400, 60, 100);
        sneakAt(admin, 410, 66, 110);
        click(admin, "First Team");
        click(admin, "Add Location");
        sneakAt(admin, 402.5, 61, 102.5);
        click(admin, "Go Back");
        click(admin, "Second Team");
        click(admin, "Add Location");
        sneakAt(admin, 408.5, 61, 108.5);
        click(admin, "Go Back");
        click(admin, "Create template");
        assertEquals(1, map.getArenas().size());
        // The wizard replaced the stale arena instead of adding one, and the new arena's reference
        // is in the world named world.
        assertEquals("world", map.getArenas().get(0).getReference().getWorldName());
    }

    /** WorldEdit saved the template when the wizard made it, and a WorldEdit selection sets a region and saves it again. */
    @Test @Order(47)
    void worldEditCapturesTheTemplateAndSelectsRegions() {
        // Order 47 runs after every other test in this class, and it uses the blob saved when
        // order 24 built shared.
        CraftPlayer admin = admin();
        File blob = new File(platform.getDataFolder(), "blobs/" + shared.getBlobKey() + ".schem");
        assertTrue(blob.isFile());
        admin.chat("//pos1 99,60,99");
        admin.chat("//pos2 111,66,111");
        openShared(admin);
        click(admin, "Template");
        said(admin);
        // A right click on Universal Region takes the WorldEdit selection made by //pos1 and
        // //pos2 as the region, then saves the arena again.
        click(admin, "Universal Region", ClickType.RIGHT);
        String text = said(admin);
        assertTrue(text.contains("The region is set.") && text.contains("The arena was saved."), text);
        // The region's minimum x is 99, the //pos1 corner, rather than the wizard's 100.
        assertEquals(99, new PhysicalArena(shared, shared.getArenas().get(0)).getUniversalRegion().getMinimumPosition().getBlockX());
    }
}
