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
 * Holds the absolute instance data of a {@link VirtualArena} to help with
 * the physical location management of the arena.
 */
@Getter
@ToString(of = {"parent", "instance", "teams", "invalidated"})
public class PhysicalArena implements Cloneable {

    /**
     * The reference map.
     */
    private Map parent;

    /**
     * The respective virtual arena instance data.
     */
    private VirtualArena instance;

    /**
     * The absolute arena universal region for area checks.
     */
    @Setter
    private Region universalRegion;

    /**
     * The absolute arena battle region for area checks.
     */
    @Setter
    private Region battleRegion;

    /**
     * The arena absolute free-for-all locations.
     */
    private List<Location> freeForAllLocations = new ArrayList<>();

    /**
     * The absolute spectator location.
     */
    @Setter
    private Location spectatorLocation;

    /**
     * The respective team instance data.
     */
    private List<ArenaTeam> teams = new ArrayList<>();

    /**
     * Whether this arena is invalidated.
     */
    @Setter
    private boolean invalidated;

    // Always builds the absolute positions from the template, as long as the reference world is
    // loaded.
    public PhysicalArena(@NonNull Map parent, @NonNull VirtualArena instance) {
        this(parent, instance, true);
    }

    // When initialize is false or the reference world is not loaded, only parent and instance are
    // set. Regions and the spectator location stay null, and the team and FFA lists stay empty.
    public PhysicalArena(@NonNull Map parent, @NonNull VirtualArena instance, boolean initialize) {
        this.parent = parent;
        this.instance = instance;

        if (initialize && instance.getReference().getWorld() != null) {
            MapTemplate template = parent.getTemplate();
            Validate.isTrue(template != null, "Arena Template is null");

            if (template.getUniversalRegion() != null)
                universalRegion = new Region(
                        toAbsoluteLocation(template.getUniversalRegion().getMinimumPosition()),
                        toAbsoluteLocation(template.getUniversalRegion().getMaximumPosition()));

            if (template.getBattleRegion() != null)
                battleRegion = new Region(
                        toAbsoluteLocation(template.getBattleRegion().getMinimumPosition()),
                        toAbsoluteLocation(template.getBattleRegion().getMaximumPosition()));

            // A null template position becomes a null entry here; getFreeForAllLocations strips
            // those entries when the list is read.
            freeForAllLocations = template.getFreeForAllPositions().stream().map(this::toAbsoluteLocation).collect(Collectors.toList());
            spectatorLocation = toAbsoluteLocation(template.getSpectatorLocation());
            // Team i takes color getTeamColor(i), so template teams beyond the map's color list
            // get UNDEFINED.
            for (int i = 0; i < template.getTeams().size(); i++)
                teams.add(new ArenaTeam(getTeamColor(i),
                        template.getTeams().get(i).getPositions().stream()
                                .map(this::toAbsoluteLocation).collect(Collectors.toList())));
        }
    }

    /**
     * @return The clean free-for-all locations that is not null.
     */
    public List<Location> getFreeForAllLocations() {
        // Null entries are removed from the stored list itself, and the live field is returned,
        // not a copy.
        freeForAllLocations.removeIf(Objects::isNull);
        return freeForAllLocations;
    }

    /**
     * @return The absolute extra locations.
     */
    public java.util.Map<String, Location> getExtras() {
        // Rebuilt from the template on every call. A null vector yields a null value under its
        // key.
        MapTemplate template = parent.getTemplate();
        java.util.Map<String, Location> extras = new HashMap<>();
        for (java.util.Map.Entry<String, Vector> entry : template.getExtras().entrySet())
            extras.put(entry.getKey(), toAbsoluteLocation(entry.getValue()));
        return extras;
    }

    /**
     * Validates this arena instance data.
     *
     * @throws IllegalArgumentException If this instance data is not valid.
     */
    public void validate() throws IllegalArgumentException {
        Validate.isTrue(instance.getReference().getWorld() != null, "Arena world \"" + instance.getReference().getWorldName() + "\" is invalid, are you sure it exist?");
        if (universalRegion != null) Validate.isTrue(universalRegion.getWorld() != null, "Battle Region world is invalid, are you sure it exist?");
        if (battleRegion != null) Validate.isTrue(battleRegion.getWorld() != null, "Battle Region world is invalid, are you sure it exist?");
        if (!teams.isEmpty()) {
            for (ArenaTeam team : teams)
                for (Location spawnLocation : team.getSpawnLocations())
                    Validate.isTrue(spawnLocation.getWorld() != null, "One of the team Location world is invalid, are you sure it exist?");
        }
        for (Location ffaLocation : getFreeForAllLocations())
            Validate.isTrue(ffaLocation.getWorld() != null, "One of the FFA Location worlds is invalid, are you sure it exist?");
        if (spectatorLocation != null) Validate.isTrue(spectatorLocation.getWorld() != null, "The Spectator Location world is invalid, are you sure it exist?");
    }

    /**
     * @return The center location of one of the defined arena reference.
     */
    public Location getPositionReference() {
        // Preference order is universal center, battle center, the center of all team spawns, the
        // FFA center, then spectator. An arena built with initialize false always reaches the
        // throw.
        if (universalRegion != null) return universalRegion.getCenterPosition().toLocation(universalRegion.getWorld());
        if (battleRegion != null) return battleRegion.getCenterPosition().toLocation(battleRegion.getWorld());
        if (!teams.isEmpty()) return LocationUtil.center(teams.stream().flatMap(t -> t.getSpawnLocations().stream()).collect(Collectors.toList()));
        if (!getFreeForAllLocations().isEmpty()) return LocationUtil.center(getFreeForAllLocations());
        if (spectatorLocation != null) return spectatorLocation;
        throw new IllegalStateException("No position reference available, everything null");
    }

    public PhoenixDuels getPlugin() {
        return parent.getPlugin();
    }

    public boolean isEnabled() {
        return parent.isEnabled();
    }

    public String getIdentifier() {
        return parent.getIdentifier();
    }

    public String getDisplayName() {
        return parent.getDisplayName();
    }

    public List<String> getAllowedModeIds() {
        return parent.getAllowedModeIds();
    }

    public boolean isRegenerationEnabled() {
        return parent.isRegenerationEnabled();
    }

    /**
     * @return The region used for regeneration purposes.
     */
    public Region getRegenerationRegion() {
        // Falls back to the universal region when there is no battle region; null if neither is
        // set.
        return battleRegion != null ? battleRegion : universalRegion;
    }

    public boolean isTeleportToLobby() {
        return parent.isTeleportToLobby();
    }

    /**
     * Gets the color of a team from the team index, directly from the parent
     * map.
     *
     * @param index The team index.
     * @return The team color.
     */
    public TeamColor getTeamColor(int index) {
        // An index past the color list gives UNDEFINED instead of throwing. For example, three
        // template teams and two colors gives the third team UNDEFINED.
        return index < parent.getTeamColors().size() ? parent.getTeamColors().get(index) : TeamColor.UNDEFINED;
    }

    /**
     * Gets the named team by the color, must be only one child color per parent
     * map.
     *
     * @param color The team color to look up.
     * @return The named team but now with individual positions.
     */
    public ArenaTeam getTeamByColor(TeamColor color) {
        // If several teams share a color, such as more than one UNDEFINED team, the first in list
        // order is returned.
        Optional<ArenaTeam> optional = teams.stream().filter(t -> t.getColor().equals(color)).findFirst();
        if (!optional.isPresent()) throw new NoSuchElementException("No team with that color");
        return optional.get();
    }

    /**
     * @return The prefix used for team player name tags.
     */
    public String getTeamPrefix(TeamColor color) {
        String rawDisplayName = Duels.getConfiguration().getMatchCustomNametagsPrefix();
        // With prefix "%color%[%team%]", the result is the color's chat code, then "[", the
        // color's first letter and "]".
        return rawDisplayName.replace("%color%", color.getChatColor().toString()).replace("%team%", color.getFirstLetter());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PhysicalArena that = (PhysicalArena) o;
        // Regions, locations and teams are ignored, so arenas with the same parent, instance and
        // flag are equal whatever their computed positions.
        return Objects.equals(parent, that.parent) && Objects.equals(instance, that.instance) && Objects.equals(invalidated, that.invalidated);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parent, instance, invalidated);
    }

    @Override
    public PhysicalArena clone() {
        // Positions are recomputed from the template on a cloned instance. Only invalidated is
        // carried over, so values set through setters are not kept.
        PhysicalArena clone = new PhysicalArena(parent, instance.clone());
        clone.setInvalidated(invalidated);
        return clone;
    }

    /**
     * Converts a template-relative position into a location offset from this
     * arena's reference, keeping its yaw and pitch.
     */
    private Location toAbsoluteLocation(MapTemplate.DirectionalVector position) {
        // Null in, null out, so missing template positions stay null.
        if (position == null) return null;
        Location absolute = instance.getReference().toLocation().add(position.getX(), position.getY(), position.getZ());
        // Yaw and pitch come from the template position and replace the reference's own.
        absolute.setYaw(position.getYaw());
        absolute.setPitch(position.getPitch());
        return absolute;
    }

    /**
     * Converts a template-relative vector into a location offset from this
     * arena's reference.
     */
    private Location toAbsoluteLocation(Vector position) {
        if (position == null) return null;
        return instance.getReference().toLocation().add(position.getX(), position.getY(), position.getZ());
    }
}
