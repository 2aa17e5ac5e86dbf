/*
 * Spawns and animates display entities and floating-text holograms through the plugin scheduler.
 * Each spawned display gets a removal task that runs after its lifetime. Moving and spinning run
 * as repeating per-tick tasks that cancel themselves after a set number of ticks or once the
 * entity is dead. Single-element arrays carry the counters and the task handle into the lambdas,
 * because captured locals must be effectively final.
 */
package com.norsavo.phoenixduels.internal;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeDisplayEntity;
import com.norsavo.phoenixduels.lib.common.services.Services;
import com.norsavo.phoenixduels.lib.common.services.services.hologram.Hologram;
import com.norsavo.phoenixduels.sdk.api.scheduler.Task;

import java.awt.Color;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.AxisAngle4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class DisplayEffectUtil {

    private DisplayEffectUtil() {}

    public static ItemDisplay spawnItemDisplay(Location location, ItemStack item, long lifetimeTicks) {
        ItemDisplay display = location.getWorld().spawn(location, ItemDisplay.class);
        display.setItemStack(item);
        scheduleRemoval(display, lifetimeTicks);
        return display;
    }

    public static BlockDisplay spawnBlockDisplay(Location location, Material material, long lifetimeTicks) {
        BlockDisplay display = location.getWorld().spawn(location, BlockDisplay.class);
        display.setBlock(material.createBlockData());
        // Shifting by -0.5 on x and z centers the block on the location, because a block display
        // draws its block from the entity's corner.
        display.setTransformation(new Transformation(
                new Vector3f(-0.5f, 0f, -0.5f),
                new Quaternionf(),
                new Vector3f(1f, 1f, 1f),
                new Quaternionf()));
        scheduleRemoval(display, lifetimeTicks);
        return display;
    }

    public static void scheduleRemoval(Entity entity, long lifetimeTicks) {
        Duels.getScheduler().runSync(entity, () -> {
            if (!entity.isDead()) entity.remove();
        }, lifetimeTicks);
    }

    /**
     * Moves in equal straight-line steps from the current location, so 10 blocks over 20 ticks is
     * 0.5 per tick. The task moves on its first totalTicks runs and cancels on the next one. Zero
     * or negative ticks teleport at once.
     */
    public static void moveOverTicks(Entity entity, Location to, int totalTicks) {
        if (totalTicks <= 0) { entity.teleport(to); return; }
        Location start = entity.getLocation();
        Vector step = to.clone().subtract(start).toVector().multiply(1.0 / totalTicks);
        Location current = start.clone();
        int[] elapsed = {0};
        Task[] taskHolder = new Task[1];
        taskHolder[0] = Duels.getScheduler().scheduleSync(entity, () -> {
            if (entity.isDead() || elapsed[0]++ >= totalTicks) {
                taskHolder[0].cancel();
                return;
            }
            current.add(step);
            entity.teleport(current);
        }, 0L, 1L);
    }

    public static void spinYAxis(Display display, float degreesPerTick, int totalTicks) {
        spinAxis(display, new Vector3f(0, 1, 0), degreesPerTick, totalTicks);
    }

    public static void spinAxis(Display display, Vector3f axis, float degreesPerTick, int totalTicks) {
        // The client smooths each per-tick rotation over one tick. Translation, scale and right
        // rotation come from the transformation captured at the start.
        display.setInterpolationDuration(1);
        Transformation base = display.getTransformation();
        Vector3f normalizedAxis = new Vector3f(axis).normalize();
        float[] angle = {0f};
        int[] elapsed = {0};
        Task[] taskHolder = new Task[1];
        taskHolder[0] = Duels.getScheduler().scheduleSync(display, () -> {
            if (display.isDead() || elapsed[0]++ >= totalTicks) {
                taskHolder[0].cancel();
                return;
            }
            // The angle accumulates and only the left rotation is replaced, so 18 degrees per tick
            // over 20 ticks makes one full turn.
            angle[0] += Math.toRadians(degreesPerTick);
            // A zero delay starts each new interpolation right away.
            display.setInterpolationDelay(0);
            display.setTransformation(new Transformation(
                    base.getTranslation(),
                    new Quaternionf(new AxisAngle4f(angle[0], normalizedAxis.x, normalizedAxis.y, normalizedAxis.z)),
                    base.getScale(),
                    base.getRightRotation()));
        }, 0L, 1L);
    }

    public static void growIn(Display display, float targetScale, int ticks) {
        Transformation base = display.getTransformation();
        // Shrinks the display to zero scale now, then one tick later interpolates to the target
        // scale over the given ticks, so the growth starts from nothing.
        display.setTransformation(new Transformation(
                base.getTranslation(), base.getLeftRotation(),
                new Vector3f(0, 0, 0), base.getRightRotation()));
        Duels.getScheduler().runSync(display, () -> {
            display.setInterpolationDelay(0);
            display.setInterpolationDuration(ticks);
            display.setTransformation(new Transformation(
                    base.getTranslation(), base.getLeftRotation(),
                    new Vector3f(targetScale, targetScale, targetScale), base.getRightRotation()));
        }, 1L);
    }

    public static void spawnFloatingText(Location location, String coloredText, Iterable<Player> viewers,
                                         double riseHeight, int riseTicks) {
        // Builds a transparent, center-facing hologram at 0.7 scale, shows it only to the non-null
        // viewers given, and registers it with the hologram service.
        Hologram hologram = new Hologram(PhoenixDuels.getLegacyInstance());
        hologram.setBackgroundColor(new Color(0, 0, 0, 0));
        hologram.setBillboard(FakeDisplayEntity.Billboard.CENTER);
        hologram.setScale(0.7f);
        hologram.spawn(location, false);
        hologram.setLines(coloredText);
        for (Player viewer : viewers) {
            if (viewer != null) hologram.show(viewer);
        }
        Services.getHologramService().addHologram(hologram);
        int[] elapsed = {0};
        Task[] riseTask = new Task[1];
        riseTask[0] = Duels.getScheduler().scheduleSync(() -> {
            elapsed[0]++;
            // Height grows linearly, so riseHeight 1 with riseTicks 20 puts the text 0.5 blocks up
            // on tick 10. With riseTicks 0 the first run cancels before dividing.
            if (elapsed[0] > riseTicks) { riseTask[0].cancel(); return; }
            hologram.teleport(location.clone().add(0, riseHeight * ((double) elapsed[0] / riseTicks), 0));
        }, 1L, 1L);
        // Cleanup runs two ticks after the rise should end. It cancels the rise task in case it is
        // still scheduled, then despawns and unregisters the hologram.
        Duels.getScheduler().runSync(() -> {
            riseTask[0].cancel();
            hologram.despawn();
            Services.getHologramService().removeHologram(hologram);
        }, riseTicks + 2L);
    }
}
