/*
 * Shows one hologram to a single player as client-side text display entities that exist only as
 * packets sent to that player. spawnInternal creates one entity for each non-empty line and stacks
 * them upward from the base location, starting with the last line. When the number of non-empty
 * lines stays the same, setLines moves and refreshes the existing entities through updateInternal;
 * otherwise it despawns and respawns them. Spawning, moving, despawning and rebuilding go through
 * executeOnEntityThread, and the spawned flag guards every internal step so repeated calls do
 * nothing.
 */
package com.norsavo.phoenixduels.lib.common.services.services.hologram;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeTextDisplayEntity;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.RichTextConverter;
import com.norsavo.phoenixduels.sdk.platforms.server.internal.ServerUtilities;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;

import org.apache.commons.lang.Validate;
import org.bukkit.Location;
import org.bukkit.entity.Player;

@Getter
public class ModernPacketHologram implements PacketHologram {
    private final Hologram hologram;
    private final Player player;
    /**
     * Base position of the bottom line, copied from the hologram at construction and replaced by
     * teleport.
     */
    private Location location;
    /**
     * Filled by spawnInternal from the last line to the first, with empty lines skipped.
     */
    private final List<FakeTextDisplayEntity> textDisplays = new CopyOnWriteArrayList<>();
    private final List<String> lines = new CopyOnWriteArrayList<>();
    /**
     * True once spawn and metadata packets have been sent to the player and until destroy packets
     * are sent.
     */
    private boolean spawned;

    protected ModernPacketHologram(Hologram hologram, Player player) {
        this.hologram = hologram;
        this.player = player;
        this.location = hologram.getLocation().clone();
    }

    @Override
    public void setLines(String... newLines) {
        setLines(Arrays.asList(newLines));
    }

    @Override
    public void setLines(List<String> newLines) {
        // List.hashCode is built from every element in order, so an unchanged list of lines skips
        // all work.
        if (this.lines.hashCode() == newLines.hashCode()) return;
        this.lines.clear();
        this.lines.addAll(newLines);
        // While not spawned, only the stored lines change, and the next spawn uses them.
        if (!spawned) return;

        executeOnEntityThread(() -> {
            // Checked again because on Folia the task runs later, and a despawn may have happened
            // in between.
            if (!spawned) return;

            // Entities are reused when the count of non-empty lines matches: ["A", "", "B"] to
            // ["C", "D"] needs 2 in both cases and is updated in place.
            int neededEntities = countNeededTextDisplays(this.lines);
            if (this.textDisplays.size() == neededEntities) this.updateInternal();
            else {
                despawnInternal();
                spawnInternal();
            }
        });
    }

    @Override
    public void spawn() {
        executeOnEntityThread(this::spawnInternal);
    }

    private void spawnInternal() {
        // Nothing is sent while the player is in another world or beyond the hologram's despawn
        // range.
        if (spawned || !canViewerSee()) return;
        spawned = true;

        synchronized (this.textDisplays) {
            this.textDisplays.clear();
            Location temp = this.location.clone();
            final float scale = this.hologram.getScale();
            // Walks from the last line up, so the last line sits at the base and each earlier line
            // goes above it.
            for (int i = this.lines.size() - 1; i >= 0; i--) {
                final String line = this.lines.get(i);
                // An empty line gets no entity but still takes up vertical space.
                if (line.length() > 0) {
                    FakeTextDisplayEntity textDisplay = (FakeTextDisplayEntity) Utilities.getNMSFactory().createFakeEntity(this.hologram.getPlugin(), FakeEntityType.TEXT_DISPLAY, temp);
                    textDisplay.setText(RichTextConverter.toLegacyText(line));
                    if (this.hologram.getBillboard() != null) textDisplay.setBillboard(this.hologram.getBillboard());
                    textDisplay.setTextOpacity((byte) this.hologram.getTextOpacity());
                    textDisplay.setSeeThrough(this.hologram.isSeeThrough());
                    textDisplay.setShadowed(this.hologram.isShadow());
                    textDisplay.setScale(scale);
                    if (this.hologram.getBackgroundColor() != null)
                        textDisplay.setBackgroundColor(this.hologram.getBackgroundColor());

                    // Send packets
                    textDisplay.prepareSpawnPacket().sendPacket(this.player);
                    textDisplay.prepareMetadataPacket().sendPacket(this.player);

                    this.textDisplays.add(textDisplay);
                }

                if (i > 0) {
                    // With a line gap of 0.25 and scale 1, the two-row line "a\nb" lifts the next
                    // line by 0.5, and an empty line lifts it by 0.13. Nothing is added after the
                    // first line because there is no line above it.
                    final double offset = (line.length() == 0 ? 0.13 : this.hologram.getLineGap() * countRows(line)) * scale;
                    temp.add(0, offset, 0);
                }
            }
        }
    }

    @Override
    public void teleport(Location newLocation) {
        // The copy keeps later changes to the caller's Location out of the scheduled task.
        final Location target = newLocation.clone();
        executeOnEntityThread(() -> teleportInternal(target));
    }

    private void teleportInternal(Location newLocation) {
        if (!spawned) {
            this.location = newLocation.clone();
            // When the hologram is hidden, the new base is stored, and the hologram spawns only if
            // the player can now see it.
            if (canViewerSee(newLocation)) spawnInternal();
            return;
        }

        synchronized (this.textDisplays) {
            for (FakeTextDisplayEntity textDisplay : this.textDisplays) {
                // Each display keeps its offset from the old base. this.location is replaced only
                // after the loop so that these offsets are measured from the old base.
                Location diff = textDisplay.getLocation().subtract(this.location);
                Location displayLoc = newLocation.clone().add(diff);
                textDisplay.setPosition(displayLoc.getX(), displayLoc.getY(), displayLoc.getZ());

                textDisplay.prepareTeleportPacket().sendPacket(this.player);
            }
        }

        this.location = newLocation.clone();
    }

    @Override
    public void despawn() {
        executeOnEntityThread(this::despawnInternal);
    }

    private void despawnInternal() {
        if (!spawned) return;
        // Cleared first so a repeated despawn sends nothing.
        spawned = false;

        synchronized (this.textDisplays) {
            for (FakeTextDisplayEntity textDisplay : this.textDisplays)
                textDisplay.prepareDestroyPacket().sendPacket(this.player);

            this.textDisplays.clear();
        }
    }

    private void update() {
        executeOnEntityThread(this::updateInternal);
    }

    private void updateInternal() {
        if (!spawned) return;

        synchronized (this.textDisplays) {
            // Throws IllegalArgumentException if the entity count no longer matches. setLines only
            // calls this when the counts are equal.
            Validate.isTrue(countNeededTextDisplays(this.lines) == this.textDisplays.size(), "Amount of needed text displays dont match with the amount of text displays available");
            final float scale = this.hologram.getScale();
            // Pre-compute the height above the base location for each line.
            double[] heightAboveBase = new double[this.lines.size()];
            // For ["Title", "", "Foot"] with gap 0.25 and scale 1, the heights come out as 0.38,
            // 0.25 and 0, matching the offsets used in spawnInternal.
            double cumulative = 0;
            for (int i = this.lines.size() - 1; i >= 0; i--) {
                heightAboveBase[i] = cumulative;
                if (i > 0) {
                    final String line = this.lines.get(i);
                    cumulative += (line.length() == 0 ? 0.13 : this.hologram.getLineGap() * countRows(line)) * scale;
                }
            }
            // t indexes textDisplays and advances only on non-empty lines.
            int t = 0;
            for (int i = 0; i < this.lines.size(); i++) {
                final String line = this.lines.get(i);
                if (line.length() > 0) {
                    FakeTextDisplayEntity textDisplay = this.textDisplays.get(t);
                    Location pos = this.location.clone().add(0, heightAboveBase[i], 0);
                    textDisplay.setText(RichTextConverter.toLegacyText(line));
                    textDisplay.setPosition(pos.getX(), pos.getY(), pos.getZ());

                    if (hologram.getBillboard() != null) textDisplay.setBillboard(hologram.getBillboard());
                    textDisplay.setTextOpacity((byte) hologram.getTextOpacity());
                    textDisplay.setSeeThrough(hologram.isSeeThrough());
                    textDisplay.setShadowed(hologram.isShadow());
                    if (hologram.getBackgroundColor() != null) textDisplay.setBackgroundColor(hologram.getBackgroundColor());

                    // Send packets
                    textDisplay.prepareMetadataPacket().sendPacket(player);
                    // No spawn packet is sent because the entity already exists on the client.
                    // Metadata carries the new text and style, and teleport carries the position.
                    textDisplay.prepareTeleportPacket().sendPacket(player);

                    t++;
                }
            }
        }
    }

    private void executeOnEntityThread(Runnable runnable) {
        // Runs synchronously on the calling thread unless the server is Folia and the plugin is
        // still enabled.
        if (ServerUtilities.isFoliaServer() && this.hologram.getPlugin().isEnabled()) {
            // On Folia, run on the region that owns the hologram's location
            Location schedulerLocation = this.location;
            // Without a location or world the task is dropped silently.
            if (schedulerLocation == null || schedulerLocation.getWorld() == null) return;
            this.hologram.getPlugin().getScheduler().runSync(schedulerLocation.clone(), runnable);
        } else runnable.run();
    }

    private static int countRows(String line) {
        // Rows are the newline count plus one, so "a\nb\n" gives 3.
        int rows = 1;
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == '\n') rows++;
        }
        return rows;
    }

    /**
     * Each non-empty line needs exactly one text display.
     */
    private int countNeededTextDisplays(List<String> lines) {
        int amount = 0;
        for (String line : lines)
            if (line.length() > 0) amount++;

        return amount;
    }

    @Override
    public boolean canViewerSee() {
        return canViewerSee(this.location);
    }

    private boolean canViewerSee(Location location) {
        // The world check comes first because Bukkit's Location.distance throws when the two
        // worlds differ.
        return location.getWorld().equals(this.player.getWorld()) && this.player.getLocation().distance(location) <= this.hologram.getDespawnRange();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ModernPacketHologram)) return false;
        final ModernPacketHologram casted = (ModernPacketHologram) obj;
        // Equality uses only the viewer's UUID and the base location, not the lines or the
        // hologram.
        return this.player.getUniqueId().equals(casted.player.getUniqueId()) && this.location.equals(casted.location);
    }
}
