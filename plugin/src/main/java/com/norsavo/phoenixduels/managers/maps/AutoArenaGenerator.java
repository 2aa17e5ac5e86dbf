/*
 * Adds one more arena to an eligible map on demand, placed at a free spot in a configured world.
 * generateAsyncIfNeeded checks isEligible plus a per-map guard set, so a map id has at most one
 * generation running at a time. findFreeLocation then searches square rings around the world
 * spawn, and the new arena is registered, saved and marked busy in the map's pool while the
 * template is pasted. On success the arena becomes available; on failure it is removed from the
 * map and marked for removal, and the guard is released on every path.
 */
package com.norsavo.phoenixduels.managers.maps;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.internal.ArenaLocation;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.managers.MapsManager;
import com.norsavo.phoenixduels.managers.maps.arenas.PhysicalArena;
import com.norsavo.phoenixduels.managers.maps.arenas.VirtualArena;
import com.norsavo.phoenixduels.managers.maps.schematic.RegenEngine;
import com.norsavo.phoenixduels.managers.maps.template.TemplateRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class AutoArenaGenerator {

    /**
     * Ring 64 bounds the search to a 129 by 129 square of grid offsets.
     */
    private static final int MAX_SEARCH_RINGS = 64;

    /**
     * Blocks added to the template's diagonal when deriving the grid step.
     */
    private static final double FOOTPRINT_MARGIN = 16.0D;

    /**
     * Height used when no arena yet exists in the target world.
     */
    private static final int DEFAULT_Y = 100;
    private final MapsManager manager;
    /**
     * Ids of maps with a generation in progress; a concurrent key set because entries are removed
     * from the paste completion callback.
     */
    private final Set<String> generatingMapIds = ConcurrentHashMap.newKeySet();

    public AutoArenaGenerator(MapsManager manager) {
        this.manager = manager;
    }

    /**
     * Needs premium, generation enabled, a loaded world and ready template data: WorldEdit maps
     * need the plugin and an already loaded clipboard (getNow does not wait), other engines a
     * ready, present regen state.
     */
    public boolean isEligible(Map map) {
        if (Duels.getEdition() != Edition.PREMIUM) {
            return false;
        }
        if (!map.isAutoGenerationEnabled()) {
            return false;
        }
        World world = configuredWorldOrNull(map);
        if (world == null) {
            return false;
        }
        if (map.getRegenEngine() == RegenEngine.WORLDEDIT) {
            return PhoenixDuels.getInstance().isWorldEditInstalled()
                    && Duels.getBlobManager().getClipboardOrNull(map.getBlobKey()).getNow(null) != null;
        }
        return Duels.getRegenStateManager().isReady(map.getBlobKey())
                && Duels.getRegenStateManager().getStateOrNull(map.getBlobKey()) != null;
    }

    public void generateAsyncIfNeeded(Map map) {
        // add returns false when the id is already present, which makes the set act as a per-map
        // lock.
        if (!isEligible(map) || !generatingMapIds.add(map.getIdentifier())) {
            return;
        }

        MapArenasPool pool = manager.getMapPool(map);
        PhysicalArena physicalArena;

        try {
            Location location = findFreeLocation(map);
            VirtualArena instance = new VirtualArena(new ArenaLocation(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ()));
            map.getArenas().add(instance);
            manager.saveMap(map);
            physicalArena = new PhysicalArena(map, instance);
            // Busy marking keeps the arena from being handed out before its paste completes.
            pool.markBusy(physicalArena);
        } catch (Exception ex) {
            Duels.getLogger().error("Failed to place a new arena for map \"" + map.getIdentifier() + "\"", ex);
            generatingMapIds.remove(map.getIdentifier());
            return;
        }

        manager.pasteTemplate(map, physicalArena).whenComplete((output, ex) -> {
            // Released before the outcome is checked so a failure does not block later attempts.
            generatingMapIds.remove(map.getIdentifier());
            if (ex != null) {
                Duels.getLogger().error("Failed to paste a new arena for map \"" + map.getIdentifier() + "\"", ex);
                rollback(map, pool, physicalArena);
                return;
            }
            pool.markAvailable(physicalArena);
        });
    }

    private void rollback(Map map, MapArenasPool pool, PhysicalArena physicalArena) {
        map.getArenas().remove(physicalArena.getInstance());
        manager.saveMap(map);
        pool.markForRemoval(physicalArena);
    }

    private World configuredWorldOrNull(Map map) {
        String worldName = map.getAutoGenerationWorldName();
        if (worldName == null || worldName.trim().isEmpty()) return null;
        return Bukkit.getWorld(worldName);
    }

    private Location findFreeLocation(Map map) {
        World world = configuredWorldOrNull(map);
        if (world == null) {
            throw new IllegalStateException("Auto-generation world \"" + map.getAutoGenerationWorldName() + "\" is not loaded");
        }

        // Gathers X/Z of every arena of every registered map in this world, matching the name
        // case-insensitively, and reuses the first one's Y so new arenas share that height.
        List<int[]> knownPoints = new ArrayList<>();
        Integer knownY = null;
        for (Map other : manager.getRegisteredMaps()) {
            for (VirtualArena arena : other.getArenas()) {
                ArenaLocation reference = arena.getReference();
                if (reference == null || !world.getName().equalsIgnoreCase(reference.getWorldName())) {
                    continue;
                }
                knownPoints.add(new int[]{reference.getX(), reference.getZ()});
                if (knownY == null) {
                    knownY = reference.getY();
                }
            }
        }
        int y = knownY != null ? knownY : DEFAULT_Y;

        TemplateRegion footprint = map.getTemplate() == null ? null : map.getTemplate().getUniversalRegion();
        double diagonal = footprint == null ? 0D : Math.hypot(footprint.getX(), footprint.getZ());
        // Example: a 30 by 40 footprint has diagonal 50, plus 16 gives 66; with a minimum spacing
        // of 50 the grid step is 66.
        int spacing = (int) Math.ceil(Math.max(map.getAutoGenerationMinSpacing(), diagonal + FOOTPRINT_MARGIN));

        Location spawn = world.getSpawnLocation();
        int baseX = spawn.getBlockX();
        int baseZ = spawn.getBlockZ();

        // Rings are searched outward from spawn, so the nearest free grid point wins; the check
        // uses the minimum spacing, not the larger step.
        for (int ring = 0; ring <= MAX_SEARCH_RINGS; ring++) {
            for (int[] offset : ringOffsets(ring)) {
                int x = baseX + offset[0] * spacing;
                int z = baseZ + offset[1] * spacing;
                if (isFarEnough(x, z, knownPoints, map.getAutoGenerationMinSpacing())) {
                    return new Location(world, x, y, z);
                }
            }
        }
        throw new IllegalStateException("Could not find a free location for a temporary arena in world \"" + world.getName() + "\" after searching " + MAX_SEARCH_RINGS + " rings");
    }

    /**
     * Euclidean distance; any point strictly closer than minSpacing rejects the spot, and an empty
     * list accepts it.
     */
    private static boolean isFarEnough(int x, int z, List<int[]> knownPoints, int minSpacing) {
        for (int[] point : knownPoints) {
            double dx = x - point[0];
            double dz = z - point[1];
            if (Math.sqrt(dx * dx + dz * dz) < minSpacing) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the points on the square border of the given radius without repeats: ring r gives 8r
     * offsets, so ring 1 gives the 8 neighbours of the centre.
     */
    private static List<int[]> ringOffsets(int ring) {
        List<int[]> offsets = new ArrayList<>();
        if (ring == 0) {
            offsets.add(new int[]{0, 0});
            return offsets;
        }
        for (int x = -ring; x <= ring; x++) {
            offsets.add(new int[]{x, -ring});
            offsets.add(new int[]{x, ring});
        }
        for (int z = -ring + 1; z <= ring - 1; z++) {
            offsets.add(new int[]{-ring, z});
            offsets.add(new int[]{ring, z});
        }
        return offsets;
    }
}
