package com.norsavo.phoenixduels.lib.common.services.services.hologram;

import com.norsavo.phoenixduels.lib.common.nms.interfaces.entity.FakeDisplayEntity;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * A floating text made of packets: one definition (place, lines, look) and, for each player it is
 * shown to, a packet copy that only that player sees. Changes to the lines or place go to every
 * copy; the look is read when a copy spawns, so set it before spawn().
 */
@Getter
public class Hologram {

    private final ServerPlugin plugin;
    private Location location;
    private final List<String> lines = new CopyOnWriteArrayList<>();
    @Setter private float scale = 1f;
    @Setter private FakeDisplayEntity.Billboard billboard;
    @Setter private Color backgroundColor;
    /** -1, as a byte 255: fully opaque. */
    private final int textOpacity = -1;
    private final boolean seeThrough = false;
    private final boolean shadow = false;
    private final double lineGap = 0.25;
    /** Copies farther than this from their viewer, or in another world, are despawned. */
    private final double despawnRange = 48;
    private boolean spawned;
    private final Map<UUID, ModernPacketHologram> viewers = new ConcurrentHashMap<>();

    public Hologram(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Places the hologram. With visibleToAll it is shown to every online player now; otherwise
     * only to the players later passed to show.
     */
    public void spawn(Location location, boolean visibleToAll) {
        this.location = location.clone();
        this.spawned = true;
        if (visibleToAll)
            for (Player player : Bukkit.getOnlinePlayers()) this.show(player);
    }

    public void setLines(String... lines) {
        this.lines.clear();
        this.lines.addAll(Arrays.asList(lines));
        for (ModernPacketHologram viewer : this.viewers.values()) viewer.setLines(lines);
    }

    /** Shows the hologram to the player, once it is within the despawn range. */
    public void show(Player player) {
        if (!this.spawned) throw new IllegalStateException("Spawn the hologram before showing it");
        this.viewers.computeIfAbsent(player.getUniqueId(), id -> {
            ModernPacketHologram copy = new ModernPacketHologram(this, player);
            copy.setLines(this.lines);
            copy.spawn();
            return copy;
        });
    }

    public void hide(Player player) {
        ModernPacketHologram copy = this.viewers.remove(player.getUniqueId());
        if (copy != null) copy.despawn();
    }

    public void teleport(Location location) {
        this.location = location.clone();
        for (ModernPacketHologram viewer : this.viewers.values()) viewer.teleport(location);
    }

    /** Removes every copy; show() then needs a new spawn(). */
    public void despawn() {
        this.spawned = false;
        for (ModernPacketHologram viewer : this.viewers.values()) viewer.despawn();
        this.viewers.clear();
    }

    /** Spawns or despawns the player's copy after they moved in or out of range. */
    void refresh(Player player) {
        ModernPacketHologram copy = this.viewers.get(player.getUniqueId());
        if (copy == null) return;
        if (copy.canViewerSee()) copy.spawn();
        else copy.despawn();
    }

    /** Drops the player's copy without sending anything: they left. */
    void forget(Player player) {
        this.viewers.remove(player.getUniqueId());
    }

    boolean isViewer(Player player) {
        return this.viewers.containsKey(player.getUniqueId());
    }
}
