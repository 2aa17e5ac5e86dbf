/* Stand-in for Bukkit's org.bukkit.util.Transformation (1.19.4+ API, display entities), on JOML. */
package org.bukkit.util;

import java.util.Objects;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transformation {
    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    /**
     * A null argument throws NullPointerException here, while Bukkit's checks throw
     * IllegalArgumentException.
     */
    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        this.translation = new Vector3f(Objects.requireNonNull(translation, "translation"));
        this.leftRotation = new Quaternionf(Objects.requireNonNull(leftRotation, "leftRotation"));
        this.scale = new Vector3f(Objects.requireNonNull(scale, "scale"));
        this.rightRotation = new Quaternionf(Objects.requireNonNull(rightRotation, "rightRotation"));
    }

    public Vector3f getTranslation() { return new Vector3f(translation); }
    public Quaternionf getLeftRotation() { return new Quaternionf(leftRotation); }
    public Vector3f getScale() { return new Vector3f(scale); }
    public Quaternionf getRightRotation() { return new Quaternionf(rightRotation); }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Transformation o && translation.equals(o.translation) && leftRotation.equals(o.leftRotation)
                && scale.equals(o.scale) && rightRotation.equals(o.rightRotation);
    }

    @Override
    public int hashCode() { return Objects.hash(translation, leftRotation, scale, rightRotation); }

    @Override
    public String toString() {
        return "Transformation{translation=" + translation + ", leftRotation=" + leftRotation + ", scale=" + scale + ", rightRotation=" + rightRotation + '}';
    }
}
