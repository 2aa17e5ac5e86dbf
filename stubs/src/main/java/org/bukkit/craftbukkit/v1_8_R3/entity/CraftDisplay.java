/* Stand-in for CraftBukkit's CraftDisplay (1.19.4+ display entities): transformation and interpolation settings. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.Display;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class CraftDisplay extends CraftEntity implements Display {
    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    private int interpolationDuration, interpolationDelay;

    protected CraftDisplay(CraftServer server, Location location) {
        super(server, UUID.randomUUID(), location);
    }

    @Override public Transformation getTransformation() { return transformation; }

    @Override
    public void setTransformation(Transformation transformation) {
        if (transformation == null) throw new IllegalArgumentException("Transformation cannot be null");
        // Keeps the caller's object; CraftBukkit copies its values into the entity, and its getter
        // builds a new one.
        this.transformation = transformation;
    }

    @Override public void setInterpolationDuration(int duration) { interpolationDuration = duration; }
    @Override public void setInterpolationDelay(int ticks) { interpolationDelay = ticks; }
    @Override public double getWidth() { return 0; }
    @Override public double getHeight() { return 0; }
}
