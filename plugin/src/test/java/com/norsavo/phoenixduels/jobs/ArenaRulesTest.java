/*
 * Checks the arena rules beneath the map jobs against the test server from PluginTestBase: which
 * arenas a map pool hands out, how a captured block region is put back over ticks, and the Lite
 * caps on maps and arenas. The map helper builds and registers maps on the main thread for the
 * pool test. The block-diff tests capture a region, change blocks, then time the restore by
 * ticking the server. Maps registered by earlier tests persist, so the cap test counts what
 * already exists before filling the remaining slots.
 */
package com.norsavo.phoenixduels.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryView;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.PluginTestBase;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.internal.ArenaLocation;
import com.norsavo.phoenixduels.internal.blockdiff.BlockDiffCaptureService;
import com.norsavo.phoenixduels.internal.blockdiff.BlockDiffRestoreTask;
import com.norsavo.phoenixduels.internal.blockdiff.BlockDiffState;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.MapArenasPool;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.maps.template.TemplateRegion;
import com.norsavo.phoenixduels.managers.modes.Mode;

/** The rules under the map jobs: arena reservation in the pools, block-diff capture and restore, the Lite caps. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ArenaRulesTest extends PluginTestBase {

    /** A registered map of the given arenas (references), each a 11x7x11 box around it. */
    static Map map(String id, Location... references) {
        // runOnMain runs the lambda on the server's main thread and hands its return value back to
        // the caller.
        return server.runOnMain(() -> {
            Map map = Map.buildDefault(PhoenixDuels.getLegacyInstance(), id);
            // The vectors are offsets from each arena's reference location. An arena at 500 64 0
            // therefore spans x 495 to 505, y 61 to 67 and z -5 to 5.
            map.getTemplate().setUniversalRegion(new TemplateRegion(new Vector(-5, -3, -5), new Vector(5, 3, 5)));
            for (Location reference : references) map.getArenas().add(new VirtualArena(ArenaLocation.from(reference)));
            // Registration is what lets getMapPool return a pool for this map later.
            Duels.getMapsManager().registerMap(map, true);
            return map;
        });
    }

    /** An arena the pool holds reserved (a bet being placed) or busy (a match) is never handed out for a match; one deleted during its match leaves the pool when the match ends. */
    @Test @Order(0)
    void reservedAndBusyArenasAreNotHandedOut() {
        // The two arenas are 100 blocks apart in x, so their 11-wide boxes cannot overlap.
        Map map = map("pool", new Location(world(), 500, 64, 0), new Location(world(), 600, 64, 0));
        // The lookups below all ask for the classic mode, so this map has to allow it.
        map.getAllowedModeIds().add("classic");
        Mode classic = Duels.getModesManager().getModeOrNull("classic");
        server.runOnMain(() -> {
            MapArenasPool pool = Duels.getMapsManager().getMapPool(map);
            // These wrappers are new objects, yet assertEquals matches one against the pool's
            // result. PhysicalArena equality therefore goes by map and arena, not by identity.
            PhysicalArena first = new PhysicalArena(map, map.getArenas().get(0));
            PhysicalArena second = new PhysicalArena(map, map.getArenas().get(1));
            assertEquals(2, pool.countAvailableInstances());

            pool.markReserved(first);
            // With first reserved, even a search limited to this map returns second.
            assertEquals(second, MatchFacade.findAvailableArena(Optional.of(map), classic, PlayerMode.UNRANKED_SOLO));
            pool.markBusy(second);
            // An empty Optional searches every map; with one arena reserved and the other busy,
            // the result is null.
            assertNull(MatchFacade.findAvailableArena(Optional.empty(), classic, PlayerMode.UNRANKED_SOLO));
            // Marking second busy leaves first's reservation untouched.
            assertTrue(pool.isReserved(first));

            // The admin deletes the busy arena: it stays tracked until its match ends, then it is gone.
            map.getArenas().remove(second.getInstance());
            // Removal is only queued. The state stays BUSY while the match runs, as checked next.
            pool.markForRemoval(second);
            assertEquals(MapArenasPool.InstanceState.BUSY, pool.getInstanceState(second.getInstance()));
            // At match end, markAvailable drops an arena marked for removal instead of freeing it.
            pool.markAvailable(second);
            assertFalse(pool.getInstances().contains(second));

            // Releasing the reservation makes first the arena a global search finds again.
            pool.markAvailable(first);
            assertEquals(first, MatchFacade.findAvailableArena(Optional.empty(), classic, PlayerMode.UNRANKED_SOLO));
        });
    }

    /** The block-diff engine captures a region and puts it back a few blocks a tick, at the same place or at another one. */
    @Test @Order(0)
    void blockDiffCaptureAndRestore() {
        // The region is 40 x 3 x 40, which is 4800 blocks, at y 50 to 52.
        Region region = new Region(world(), new Vector(-20, 50, -20), new Vector(19, 52, 19));
        for (int x = -20; x < 20; x++)
            for (int z = -20; z < 20; z++) setBlock(x, 50, z, Material.STONE);
        setBlock(5, 51, 5, Material.GOLD_BLOCK);
        // The capture completes on a later tick, so two ticks pass before join reads the state.
        CompletableFuture<BlockDiffState> capture = BlockDiffCaptureService.captureAsync(region);
        server.tick(2);
        BlockDiffState state = capture.join();

        // Three edits: the gold block removed, a floor corner removed, and dirt placed in the
        // opposite top corner.
        setBlock(5, 51, 5, Material.AIR);
        setBlock(-20, 50, -20, Material.AIR);
        setBlock(19, 52, 19, Material.DIRT);
        // With these settings the restore outlasts two ticks but finishes within twenty-two.
        CompletableFuture<Void> restore = server.runOnMain(() -> new BlockDiffRestoreTask(region, state, 1000, 1).start());
        server.tick(2);
        // Still pending after two ticks shows the work is spread over ticks rather than done at
        // once.
        assertFalse(restore.isDone());
        server.tick(20);
        assertTrue(restore.isDone());
        assertEquals(Material.GOLD_BLOCK, block(5, 51, 5));
        assertEquals(Material.STONE, block(-20, 50, -20));
        assertEquals(Material.AIR, block(19, 52, 19));

        // The target box is also 40 x 3 x 40. Each captured block shifts by +220 in x and +20 in
        // z, and its y is unchanged.
        Region elsewhere = new Region(world(), new Vector(200, 50, 0), new Vector(239, 52, 39));
        CompletableFuture<Void> copy = server.runOnMain(() -> new BlockDiffRestoreTask(elsewhere, state, 100000, 100).start());
        server.tick(3);
        assertTrue(copy.isDone());
        // The gold block captured at 5 51 5 lands at 5+220, 51, 5+20.
        assertEquals(Material.GOLD_BLOCK, block(225, 51, 25));
        // The state holds the blocks as they were at capture time. The corner stone removed after
        // the capture still copies to 200 50 0.
        assertEquals(Material.STONE, block(200, 50, 0));
    }

    /** On shutdown, completeAllNow finishes a restore that is still running, at once. */
    @Test @Order(0)
    void pendingRestoreCompletesAtShutdown() {
        // A single layer, 40 x 1 x 40, at y 50.
        Region region = new Region(world(), new Vector(-300, 50, 0), new Vector(-261, 50, 39));
        BlockDiffState air = BlockDiffState.air(region);
        // A stone row along z 0, from x -300 to -261.
        for (int x = -300; x < -260; x++) setBlock(x, 50, 0, Material.STONE);
        // With these settings the restore would take many ticks on its own.
        CompletableFuture<Void> restore = server.runOnMain(() -> new BlockDiffRestoreTask(region, air, 1, 1).start());
        server.tick(1);
        // completeAllNow is called on the main thread, one tick into the restore.
        server.runOnMain(BlockDiffRestoreTask::completeAllNow);
        assertTrue(restore.isDone());
        // -261 is the far end of the row, so the whole row was cleared, not just its first blocks.
        assertEquals(Material.AIR, block(-261, 50, 0));
    }

    /** Lite allows 5 maps (more are refused by command and in the editor, with the Premium teaser) and 2 arenas per map. */
    @Test @Order(1) // last: it fills the map slots
    void liteCapsMapsAndArenas() {
        CraftPlayer admin = join("Admin", true);
        // The loop starts from the current count, so it only adds maps until there are five.
        int existing = server.runOnMain(() -> Duels.getMapsManager().countMaps());
        for (int i = existing; i < 5; i++) admin.chat("/phoenixduels createMap capped" + i);
        admin.getReceivedMessages().clear();
        admin.chat("/phoenixduels createMap onetoomany");
        String text = ChatColor.stripColor(messages(admin));
        assertTrue(text.contains("The free edition allows 5 maps.") && text.contains("Unlimited Maps is a Premium feature."), text);
        // The refused sixth map was not created.
        assertEquals(5, (int) server.runOnMain(() -> Duels.getMapsManager().countMaps()));
        admin.chat("/phoenixduels editor");
        admin.chat("/phoenixduels editor");
        // Slot 10 leads to the page whose slot 15 holds the Add item checked next.
        server.runOnMain(() -> ((CraftInventoryView) admin.getOpenInventory()).click(10, ClickType.LEFT));
        ItemStack add = admin.getOpenInventory().getTopInventory().getItem(15);
        assertEquals("§6Add", add.getItemMeta().getDisplayName()); // gold: locked
        admin.getReceivedMessages().clear();
        // Clicking the locked Add item sends the teaser rather than creating a map.
        server.runOnMain(() -> ((CraftInventoryView) admin.getOpenInventory()).click(15, ClickType.LEFT));
        assertTrue(ChatColor.stripColor(messages(admin)).contains("Unlimited Maps is a Premium feature."));

        // capped4 is the last map the loop above created.
        Map map = Duels.getMapsManager().getMapOrNull("capped4");
        server.runOnMain(() -> {
            // These two arenas bring the map to the Lite limit of two.
            Duels.getMapsManager().createArena(map, new Location(world(), 800, 64, 0), false, admin, () -> { });
            Duels.getMapsManager().createArena(map, new Location(world(), 900, 64, 0), false, admin, () -> { });
            return null;
        });
        // The exception is thrown on the main thread, and runOnMain rethrows it to assertThrows.
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> server.runOnMain(() -> {
            Duels.getMapsManager().createArena(map, new Location(world(), 1000, 64, 0), false, admin, () -> { });
            return null;
        }));
        // The refused third arena was never added.
        assertEquals(2, map.getArenas().size());
        assertTrue(ChatColor.stripColor(refused.getMessage()).contains("The free edition allows 2 arenas per map."), refused.getMessage());
    }
}
