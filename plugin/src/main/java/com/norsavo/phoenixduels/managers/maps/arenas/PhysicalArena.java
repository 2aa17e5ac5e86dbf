/*
 * Places a map template into the world. The template stores its regions, spawns and extra points
 * as offsets from the virtual arena's reference position, and this class turns them into absolute
 * Bukkit locations by adding those offsets to the reference. The constructor does this conversion
 * once and keeps the results in fields. validate() then checks that those locations resolve to
 * loaded worlds and that team spawns lie inside the battle region. Most map-level properties are
 * read from the owning Map rather than stored here, and clone() builds a fresh arena from a cloned
 * virtual instance.
 */
package com.norsavo.phoenixduels.managers.maps.arenas;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.enums.TeamColor;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.lib.common.utils.utility.LocationUtil;
import com.norsavo.phoenixduels.managers.maps.Map;
import com.norsavo.phoenixduels.managers.maps.team.ArenaTeam;
import com.norsavo.phoenixduels.managers.maps.template.MapTemplate;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * toString prints only the map, the virtual instance, the teams and the invalidated flag; regions
 * and locations are left out.
 */
@ToString(onlyExplicitlyIncluded = true)
public class PhysicalArena implements Cloneable {

    /**
     * The Map from which this arena belongs.
     */
    @Getter
    @ToString.Include
    private Map map;

    /**
     * Contains all necessary data for evaluating positions etc.
     */
    @Getter
    @ToString.Include
    private VirtualArena instance;

    /**
     * Whole Map universal Region.
     */
    @Getter
    @Setter
    private Region universalRegion;

    /**
     * The Region where the battle takes place.
     */
    @Getter
    @Setter
    private Region battleRegion;

    /**
     * Free for all locations.
     */
    private List<Location> freeForAllLocations = new ArrayList<>();

    /**
     * Spectator location.
     */
    @Getter
    @Setter
    private Location spectatorLocation;

    /**
     * Represents the duel teams.
     */
    @Getter
    @ToString.Include
    private List<ArenaTeam> teams = new ArrayList<>();

    /**
     * Whether this arena has been invalidated.
     */
    @Getter
    @Setter
    @ToString.Include
    private boolean invalidated;

    /**
     * Builds a new arena instance given the map and the arena.
     *
     * @param map      the map of the arena.
     * @param instance the virtual arena instance.
     */
    public PhysicalArena(@NonNull Map map, @NonNull VirtualArena instance) {
        // Always initializes, so the template data is converted at once whenever the reference
        // world is loaded.
        this(map, instance, true);
    }

    /**
     * Builds a new arena instance given the map and the arena.
     *
     * @param map      the map of the arena.
     * @param instance the virtual arena instance.
     * @param initialize whereas if arena data should be initialized.
     */
    public PhysicalArena(@NonNull Map map, @NonNull VirtualArena instance, boolean initialize) {
        this.map = map;
        this.instance = instance;

        // With initialize false, or when the reference world is not loaded, the arena keeps null
        // regions and a null spectator location, with empty team and FFA lists; validate() would
        // then fail on its first world check.
        if(!initialize || instance.getReference().getWorld() == null) {
            return;
        }

        MapTemplate template = map.getTemplate();
        // A missing template is only reported once the world check has passed, so an arena with an
        // unloaded world never reaches this check.
        Validate.isTrue(template != null, "Arena Template is null");

        // Copy the template regions and locations to the arena instance
        if(template.getUniversalRegion() != null) {
            // Both corners are shifted by the same reference, so the region keeps the template's
            // size; for example, reference x 100 with template corners at x 0 and x 19 gives x 100
            // and x 119.
            this.universalRegion = new Region(
                    toAbsoluteLocation(template.getUniversalRegion().getMinimumPosition()),
                    toAbsoluteLocation(template.getUniversalRegion().getMaximumPosition())
            );
        }

        if(template.getBattleRegion() != null) {
            this.battleRegion = new Region(
                    toAbsoluteLocation(template.getBattleRegion().getMinimumPosition()),
                    toAbsoluteLocation(template.getBattleRegion().getMaximumPosition())
            );
        }

        // Copy the free for all locations
        this.freeForAllLocations = template.getFreeForAllPositions().stream()
                .map(this::toAbsoluteLocation)
                .collect(Collectors.toList());

        // Copy the spectator location
        this.spectatorLocation = toAbsoluteLocation(template.getSpectatorLocation());

        // Copy the teams
        for (int i = 0; i < template.getTeams().size(); i++) {
            // The team's color comes from its index in the template list, looked up in the map's
            // color list by getTeamColor.
            this.teams.add(new ArenaTeam(
                    this.getTeamColor(i),
                    template.getTeams().get(i).getPositions().stream()
                            .map(this::toAbsoluteLocation)
                            .collect(Collectors.toList())
            ));
        }
    }


    public List<Location> getFreeForAllLocations() {
        // Nulls, which appear when a template position was null, are removed from the stored list
        // itself, and that same list is returned, so a caller's changes to it affect this arena.
        freeForAllLocations.removeIf(Objects::isNull);
        return freeForAllLocations;
    }

    /**
     * Extras are not cached: each call builds a new map from the template's extras, converting
     * every offset against the current reference.
     */
    public java.util.Map<String, Location> getExtras() {
        MapTemplate template = map.getTemplate();

        java.util.Map<String, Location> extras = new HashMap<>();
        for(java.util.Map.Entry<String, Vector> entry : template.getExtras().entrySet()) {
            extras.put(entry.getKey(), this.toAbsoluteLocation(entry.getValue()));
        }

        return extras;
    }

    /**
     * Each check throws on its first failure, so at most one problem is reported per call.
     */
    public void validate() throws IllegalArgumentException {
        Validate.isTrue(instance.getReference().getWorld() != null,
                "Arena world \"" + instance.getReference().getWorldName() + "\" is invalid, are you sure it exist?");

        if(universalRegion != null) {
            Validate.isTrue(universalRegion.getWorld() != null,
                    "Universal Region world is invalid, are you sure it exist?");
        }

        if(battleRegion != null) {
            Validate.isTrue(battleRegion.getWorld() != null,
                    "Battle Region world is invalid, are you sure it exist?");
        }

        if(!teams.isEmpty()) {
            // Validate that every team spawn location is inside the battle region
            for (ArenaTeam team : teams) {
                for (Location spawnLocation : team.getSpawnLocations()) {
                    Validate.isTrue(spawnLocation.getWorld() != null,
                            "One of the team Location world is invalid, are you sure it exist?");

                    // Without a battle region, only the world of each spawn is checked.
                    if(battleRegion != null) {
                        Validate.isTrue(battleRegion.intersects(spawnLocation),
                                "One of the team spawn locations is outside the Battle Region.");
                    }
                }
            }
        }

        // Going through the getter first drops null FFA entries, so a null location is never
        // checked.
        for (Location ffaLocation : this.getFreeForAllLocations()) {
            Validate.isTrue(ffaLocation.getWorld() != null,
                    "One of the FFA Location worlds is invalid, are you sure it exist?");
        }

        if(spectatorLocation != null) {
            Validate.isTrue(spectatorLocation.getWorld() != null,
                    "The Spectator Location world is invalid, are you sure it exist?");
        }
    }

    /**
     * The first available source wins: the universal region's center, then the battle region's
     * center, the center of all team spawns, the center of the FFA spawns, and finally the
     * spectator location.
     */
    public Location getPositionReference() {
        if (universalRegion != null) {
            return universalRegion.getCenterPosition().toLocation(universalRegion.getWorld());
        } else if (battleRegion != null) {
            return battleRegion.getCenterPosition().toLocation(battleRegion.getWorld());
        } else if (!teams.isEmpty()) {
            // Spawns from every team are flattened into one list before the center is taken.
            return LocationUtil.center(
                    teams.stream().flatMap(t -> t.getSpawnLocations().stream())
                            .collect(Collectors.toList()));
        } else if (!this.getFreeForAllLocations().isEmpty()) {
            return LocationUtil.center(this.getFreeForAllLocations());
        } else if (spectatorLocation != null) {
            return spectatorLocation;
        } else {
            throw new IllegalStateException("No position reference available, everything null");
        }
    }

    public PhoenixDuels getPlugin() {
        return this.map.getPlugin();
    }

    public boolean isEnabled() {
        return this.map.isEnabled();
    }

    public String getIdentifier() {
        return this.map.getIdentifier();
    }

    public String getDisplayName() {
        return this.map.getDisplayName();
    }

    public List<String> getAllowedModeIds() {
        return this.map.getAllowedModeIds();
    }

    public boolean isRegenerationEnabled() {
        return this.map.isRegenerationEnabled();
    }

    public Region getRegenerationRegion() {
        // The battle region is preferred and the universal region is used only when there is no
        // battle region, so the result is null only if both are null.
        return this.battleRegion != null ? this.battleRegion : this.universalRegion;
    }

    public boolean isTeleportToLobby() {
        return this.map.isTeleportToLobby();
    }

    public TeamColor getTeamColor(int index) {
        // Indexes past the end of the map's color list fall back to UNDEFINED; for example, with
        // two colors, index 2 gives UNDEFINED.
        return index < this.map.getTeamColors().size() ? this.map.getTeamColors().get(index) : TeamColor.UNDEFINED;
    }

    public ArenaTeam getTeamByColor(TeamColor color) {
        // Only the first team with the given color is returned, so teams that share a color, such
        // as several UNDEFINED ones, can't be told apart here.
        Optional<ArenaTeam> optional = this.teams.stream().filter(t -> t.getColor().equals(color)).findFirst();
        if(!optional.isPresent()) {
            throw new NoSuchElementException("No team with that color");
        } else {
            return optional.get();
        }
    }

    public String getTeamPrefix(TeamColor color) {
        String rawDisplayName = Duels.getConfiguration().getMatchCustomNametagsPrefix();
        // In the configured template, %color% is replaced by the chat color code and %team% by the
        // color's first letter.
        return rawDisplayName
                .replace("%color%", color.getChatColor().toString())
                .replace("%team%", color.getFirstLetter());
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PhysicalArena that = (PhysicalArena) o;
        // Equality covers only the map, the virtual instance and the invalidated flag; regions,
        // locations and teams are ignored. hashCode uses the same three fields, so the two stay
        // consistent.
        return Objects.equals(map, that.map) &&
                Objects.equals(instance, that.instance) &&
                Objects.equals(invalidated, that.invalidated);
    }

    @Override
    public int hashCode() {
        return Objects.hash(map, instance, invalidated);
    }

    @Override
    public PhysicalArena clone() {
        // The clone goes through the initializing constructor, so its regions and spawns are
        // recomputed from the template against the cloned instance's reference rather than copied.
        PhysicalArena clone = new PhysicalArena(map, instance.clone());
        clone.setInvalidated(invalidated);
        return clone;
    }

    /**
     * Adds the template offset to the reference location; yaw and pitch are set from the template
     * rather than added to the reference's values.
     */
    private Location toAbsoluteLocation(MapTemplate.DirectionalVector position) {
        // A null offset maps to null, which is why the spectator location and FFA entries can end
        // up null.
        if(position == null) return null;
        Location absolute = instance.getReference()
                .toLocation()
                .add(position.getX(), position.getY(), position.getZ());

        absolute.setYaw(position.getYaw());
        absolute.setPitch(position.getPitch());

        return absolute;
    }

    /**
     * The same conversion without direction, used for extras; no yaw or pitch is set.
     */
    private Location toAbsoluteLocation(Vector position) {
        if(position == null) return null;
        return instance.getReference()
                .toLocation()
                .add(position.getX(), position.getY(), position.getZ());
    }
}
