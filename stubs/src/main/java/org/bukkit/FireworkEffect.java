/* Stand-in for Bukkit's org.bukkit.FireworkEffect: one explosion of a firework, made with its Builder. */
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.SerializableAs;

@SerializableAs("Firework")
public final class FireworkEffect implements ConfigurationSerializable {

    public enum Type { BALL, BALL_LARGE, STAR, BURST, CREEPER }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Unlike Bukkit's Builder, this one has no withTrail or withFade, so every effect it
         * builds has trail false and an empty fadeColors list.
         */
        private boolean flicker, trail;
        private final List<Color> colors = new ArrayList<>(), fadeColors = new ArrayList<>();
        private Type type = Type.BALL;

        Builder() {
        }

        public Builder with(Type type) {
            if (type == null) throw new IllegalArgumentException("Cannot have null type");
            this.type = type;
            return this;
        }

        public Builder withFlicker() {
            flicker = true;
            return this;
        }

        public Builder withColor(Color color) {
            if (color == null) throw new IllegalArgumentException("Cannot have null color");
            colors.add(color);
            return this;
        }

        /** Throws if no colour was given. */
        public FireworkEffect build() {
            return new FireworkEffect(flicker, trail, colors, fadeColors, type);
        }
    }

    private final boolean flicker, trail;
    private final List<Color> colors, fadeColors;
    private final Type type;

    FireworkEffect(boolean flicker, boolean trail, List<Color> colors, List<Color> fadeColors, Type type) {
        if (colors.isEmpty()) throw new IllegalStateException("Cannot make FireworkEffect without any color");
        this.flicker = flicker;
        this.trail = trail;
        this.colors = List.copyOf(colors);
        this.fadeColors = List.copyOf(fadeColors);
        this.type = type;
    }

    public boolean hasFlicker() { return flicker; }
    public boolean hasTrail() { return trail; }
    public List<Color> getColors() { return colors; }
    public List<Color> getFadeColors() { return fadeColors; }
    public Type getType() { return type; }

    public static ConfigurationSerializable deserialize(Map<String, Object> map) {
        Type type = Type.valueOf(String.valueOf(map.get("type")));
        return new FireworkEffect(Boolean.TRUE.equals(map.get("flicker")), Boolean.TRUE.equals(map.get("trail")),
                colors(map.get("colors")), colors(map.get("fade-colors")), type);
    }

    private static List<Color> colors(Object list) {
        List<Color> colors = new ArrayList<>();
        if (list instanceof Iterable<?> values) for (Object value : values) {
            if (!(value instanceof Color color)) throw new IllegalArgumentException(value + " is not a Color");
            colors.add(color);
        }
        return colors;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("flicker", flicker);
        map.put("trail", trail);
        map.put("colors", colors);
        map.put("fade-colors", fadeColors);
        map.put("type", type.name());
        return map;
    }

    @Override public String toString() { return serialize().toString(); }
    @Override public int hashCode() { return serialize().hashCode(); }
    @Override public boolean equals(Object obj) { return obj instanceof FireworkEffect other && serialize().equals(other.serialize()); }
}
