package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.particles.Particle;
import com.norsavo.phoenixduels.lib.common.utils.objects.Region;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Particle previews shown to one player. Particles go through the server's particle API
 * (org.bukkit.Particle, 1.9 and later); a server without it shows none.
 */
public final class ParticleUtil {

    private static final long PERIOD_TICKS = 10L;

    private ParticleUtil() {
    }

    /**
     * Outlines the twelve edges of the region for the viewer until the task is cancelled, with a
     * particle every step blocks along each edge.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Task showBoxOutline(Player viewer, Region region, Particle particle, int step) {
        List<Location> points = outline(region, Math.max(1, step));
        Object bukkitParticle = null;
        Method spawn = null;
        try {
            Class type = Class.forName("org.bukkit.Particle");
            bukkitParticle = particle.toBukkit(type);
            spawn = Player.class.getMethod("spawnParticle", type, Location.class, int.class);
        } catch (ReflectiveOperationException ignored) {
            // No particle API on this server.
        }
        Object resolved = bukkitParticle;
        Method method = bukkitParticle == null ? null : spawn;
        return Duels.getScheduler().scheduleSync(viewer, () -> {
            if (method == null || !viewer.isOnline()) return;
            for (Location point : points) {
                if (!viewer.getWorld().equals(point.getWorld())) continue;
                try {
                    method.invoke(viewer, resolved, point, 1);
                } catch (ReflectiveOperationException e) {
                    return;
                }
            }
        }, 0L, PERIOD_TICKS);
    }

    private static List<Location> outline(Region region, int step) {
        World world = region.getWorld();
        Vector min = region.getMinimumPosition();
        // The outer faces of the last blocks.
        Vector max = region.getMaximumPosition().clone().add(new Vector(1, 1, 1));
        double[] xs = {min.getX(), max.getX()};
        double[] ys = {min.getY(), max.getY()};
        double[] zs = {min.getZ(), max.getZ()};
        List<Location> points = new ArrayList<>();
        for (double y : ys)
            for (double z : zs)
                for (double x = min.getX(); x <= max.getX(); x += step) points.add(new Location(world, x, y, z));
        for (double x : xs)
            for (double z : zs)
                for (double y = min.getY(); y <= max.getY(); y += step) points.add(new Location(world, x, y, z));
        for (double x : xs)
            for (double y : ys)
                for (double z = min.getZ(); z <= max.getZ(); z += step) points.add(new Location(world, x, y, z));
        return points;
    }
}
