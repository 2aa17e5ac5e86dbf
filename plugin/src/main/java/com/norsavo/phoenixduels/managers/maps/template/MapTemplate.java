package com.norsavo.phoenixduels.managers.maps.template;

import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.AdaptersFactory;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.Serializable;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationWriter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.util.Vector;

/**
 * The layout of a map, stored relative to each arena's reference point: the regions, the team
 * spawns, the free-for-all spawns, the spectator spot and named extra points.
 */
@Getter
@Setter
@Serializable
public class MapTemplate {

    /** Team slots the editors write to (teams 1 to 4). */
    private static final int TEAM_SLOTS = 4;

    static {
        // Vectors (region corners, extra points) are stored as "x, y, z" text.
        AdaptersFactory.registerDefaultAdapter(Vector.class, new VectorAdapter());
    }

    @ConfigField
    private TemplateRegion universalRegion;
    @ConfigField
    private TemplateRegion battleRegion;
    @ConfigField
    private List<TemplateTeam> teams = new ArrayList<>();
    @ConfigField(path = "ffa-positions")
    private List<DirectionalVector> freeForAllPositions = new ArrayList<>();
    @ConfigField
    private DirectionalVector spectatorLocation;
    @ConfigField
    private Map<String, Vector> extras = new HashMap<>();

    public MapTemplate() {
        getTeams();
    }

    /**
     * Always holds at least the four team slots; missing ones are added empty.
     */
    public List<TemplateTeam> getTeams() {
        while (teams.size() < TEAM_SLOTS)
            teams.add(new TemplateTeam());
        return teams;
    }

    public List<DirectionalVector> getFreeForAllPositions() {
        if (freeForAllPositions == null)
            freeForAllPositions = new ArrayList<>();
        return freeForAllPositions;
    }

    public Map<String, Vector> getExtras() {
        if (extras == null)
            extras = new HashMap<>();
        return extras;
    }

    /**
     * The spawn positions of one team slot.
     */
    @Getter
    @Setter
    @Serializable
    public static class TemplateTeam {
        @ConfigField
        private List<DirectionalVector> positions = new ArrayList<>();
    }

    /**
     * A position relative to the arena reference, with a facing.
     */
    @Getter
    @Serializable
    @NoArgsConstructor(access = AccessLevel.PRIVATE)
    public static class DirectionalVector {
        @ConfigField
        private double x;
        @ConfigField
        private double y;
        @ConfigField
        private double z;
        @ConfigField
        private float yaw;
        @ConfigField
        private float pitch;

        public DirectionalVector(double x, double y, double z, float yaw, float pitch) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
        }

        /**
         * Takes the coordinates and facing of a location already made relative to the reference.
         */
        public static DirectionalVector from(Location location) {
            return new DirectionalVector(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        }
    }

    /**
     * Reads "x, y, z" text, a list of three numbers or a section with x, y and z.
     */
    private static class VectorAdapter extends ConfigAdapter<Vector, String> {

        @Override
        public Vector deserialize(ConfigurationReader reader, Type type, Object object) throws WarningException {
            try {
                if (object instanceof Vector)
                    return ((Vector) object).clone();
                if (object instanceof ConfigurationSection) {
                    ConfigurationSection section = (ConfigurationSection) object;
                    return new Vector(section.getDouble("x"), section.getDouble("y"), section.getDouble("z"));
                }
                if (object instanceof Map) {
                    Map<?, ?> map = (Map<?, ?>) object;
                    return new Vector(number(map.get("x")), number(map.get("y")), number(map.get("z")));
                }
                List<?> parts = object instanceof List ? (List<?>) object : List.of(String.valueOf(object).split(","));
                if (parts.size() == 3)
                    return new Vector(number(parts.get(0)), number(parts.get(1)), number(parts.get(2)));
            } catch (NumberFormatException | NullPointerException e) {
                // Reported below.
            }
            throw new WarningException("Expected a vector \"x, y, z\", found \"" + object + "\"");
        }

        private static double number(Object value) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value).trim());
        }

        @Override
        public String serialize(ConfigurationWriter writer, Vector value) {
            return value.getX() + ", " + value.getY() + ", " + value.getZ();
        }
    }
}
