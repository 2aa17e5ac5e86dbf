package com.norsavo.phoenixduels.lib.common.utils.utility;

/**
 * Small, server-independent helpers for Minecraft angular math.
 * <p>
 * These methods are pure:
 * <ul>
 *     <li>yaw uses Minecraft's {@code atan2(-dx, dz)} convention;</li>
 *     <li>pitch uses {@code -atan2(dy, horizontal)};</li>
 *     <li>wrapped rotations are normalized to the half-open range
 *     {@code [-180, 180)}.</li>
 * </ul>
 */
public final class Angles {

    private Angles() {
    }

    /**
     * Normalizes an angle in degrees to {@code [-180, 180)}.
     */
    public static float wrap(float degrees) {
        // Java's % keeps the sign of the dividend, so result starts in (-360, 360) and needs at
        // most one correction. For example, 190 becomes -170, -190 becomes 170, and 180 becomes
        // -180, while -180 is kept.
        float result = degrees % 360.0f;
        if (result >= 180.0f) {
            result -= 360.0f;
        } else if (result < -180.0f) {
            result += 360.0f;
        }
        return result;
    }

    /**
     * Returns the shortest signed difference from {@code from} to {@code to}.
     */
    public static float difference(float from, float to) {
        // Crossing the seam takes the short way: from 170 to -170 gives wrap(-340) = 20, not -340.
        return wrap(to - from);
    }

    /**
     * Moves {@code current} toward {@code target} along the shortest path.
     *
     * @param current the current angle
     * @param target the desired angle
     * @param maxStep the maximum absolute movement in degrees
     * @return the next wrapped angle
     */
    public static float approach(float current, float target, float maxStep) {
        float delta = wrap(target - current);
        // A negative maxStep counts as 0, so the angle only moves when it is already on the
        // target.
        float step = Math.max(0.0f, maxStep);
        // Snapping to the target when it is within one step avoids overshooting and oscillating.
        // The target is wrapped even if the caller passed it unwrapped.
        if (Math.abs(delta) <= step) {
            return wrap(target);
        }
        return wrap(current + Math.signum(delta) * step);
    }

    /**
     * Converts a horizontal vector into Minecraft's yaw coordinate system.
     */
    public static float yaw(double dx, double dz) {
        // Here +Z maps to 0 and +X maps to -90, e.g. yaw(1, 0) = -90.
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    /**
     * Converts horizontal movement into a valid entity-heading yaw.
     * <p>
     * {@code atan2(0, 0)} is numerically valid but semantically ambiguous, so
     * stationary or degenerate horizontal movement maps to the
     * south-facing heading ({@code 0}).  Callers must still preserve their
     * previous heading when they require true no-op semantics.
     */
    public static float movementYaw(double dx, double dz) {
        // atan2 can return +180, and wrap folds it to -180 to keep the half-open range.
        return wrap(yaw(dx, dz));
    }

    /**
     * Converts a vector into Minecraft's pitch coordinate system.
     */
    public static float pitch(double dx, double dy, double dz) {
        // The horizontal length is never negative, so the result stays within [-90, 90]. Upward dy
        // gives a negative pitch.
        return (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
    }

    /**
     * Clamps pitch to the legal Minecraft view range.
     */
    public static float clampPitch(float pitch) {
        return Math.max(-90.0f, Math.min(90.0f, pitch));
    }

    /**
     * Computes one stateful head/body orientation step.
     *
     * @param previousBody the body yaw from the previous step, or {@code NaN}
     *                     when no previous body state exists
     * @param lookYaw the desired absolute look yaw
     * @param lookPitch the desired absolute look pitch
     * @param dx horizontal movement X component
     * @param dz horizontal movement Z component
     * @param moving whether the entity has meaningful horizontal movement
     * @param maxStep maximum body rotation step in degrees
     * @param yawLimit maximum absolute relative head yaw in degrees
     * @param pitchLimit maximum absolute head pitch in degrees
     * @return the next body and head orientation
     */
    public static HeadTurn headTurn(
            float previousBody,
            float lookYaw,
            float lookPitch,
            double dx,
            double dz,
            boolean moving,
            float maxStep,
            float yawLimit,
            float pitchLimit
    ) {
        // With no previous body, the body starts at the look yaw, so the first head yaw is 0.
        float body = Float.isNaN(previousBody) ? wrap(lookYaw) : previousBody;
        if (moving) {
            body = approach(body, movementYaw(dx, dz), maxStep);
        }

        // If the head would turn past yawLimit, the body is dragged by the excess. The step is at
        // least the excess, so this always catches up in one call. Example: body 0, look 100,
        // limit 75 gives excess 25, body 25 and head 75.
        float relative = wrap(lookYaw - body);
        float limit = Math.max(0.0f, yawLimit);
        if (Math.abs(relative) > limit) {
            float excess = relative - Math.signum(relative) * limit;
            body = approach(body, wrap(body + excess), Math.max(maxStep, Math.abs(excess)));
            relative = wrap(lookYaw - body);
        }
        // This keeps |headYaw| within the limit even if float rounding leaves relative just past
        // it.
        relative = Math.max(-limit, Math.min(limit, relative));

        // Only the magnitude of pitchLimit is used, so a negative limit behaves like its absolute
        // value.
        float pitchBound = Math.abs(pitchLimit);
        float pitch = Math.max(-pitchBound, Math.min(pitchBound, lookPitch));
        return new HeadTurn(body, relative, pitch);
    }

    /**
     * Immutable result of one deterministic head-turn step.
     */
    public static final class HeadTurn {

        private final float bodyYaw;
        /**
         * This is relative to bodyYaw, not an absolute yaw.
         */
        private final float headYaw;
        private final float headPitch;

        public HeadTurn(float bodyYaw, float headYaw, float headPitch) {
            this.bodyYaw = bodyYaw;
            this.headYaw = headYaw;
            this.headPitch = headPitch;
        }

        public float bodyYaw() {
            return bodyYaw;
        }

        public float headYaw() {
            return headYaw;
        }

        public float headPitch() {
            return headPitch;
        }
    }
}
