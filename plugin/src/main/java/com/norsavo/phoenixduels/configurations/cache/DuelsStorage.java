package com.norsavo.phoenixduels.configurations.cache;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;

import java.util.Optional;

import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Small data the plugin keeps between restarts (cache/storage.yml): the lobby players are sent to
 * after a match. Nothing is read or written before load; changes are saved through the files worker.
 */
public class DuelsStorage {

    private final PhoenixDuels plugin;
    private final StorageFile file = new StorageFile();
    private ConfigurationWorker worker;

    public DuelsStorage(PhoenixDuels plugin) {
        this.plugin = plugin;
    }

    public void load() throws Exception {
        worker = new ConfigurationWorker(plugin, file, "cache/storage.yml");
        worker.validate();
    }

    /**
     * Queues the last save on the files worker, which writes it out when it closes.
     */
    public void unload() {
        if (worker != null) plugin.getFilesWorker().queueSave(worker);
    }

    /**
     * Empty when no lobby is set or its world is not loaded.
     */
    public Optional<Location> getLobbyLocation() {
        StoredLocation lobby = file.lobby;
        if (lobby == null || lobby.world == null) return Optional.empty();
        World world = Bukkit.getWorld(lobby.world);
        return world == null ? Optional.empty() : Optional.of(new Location(world, lobby.x, lobby.y, lobby.z, lobby.yaw, lobby.pitch));
    }

    public void setLobbyLocation(Location location) {
        file.lobby = location == null ? null : new StoredLocation(location);
        if (worker != null) plugin.getFilesWorker().queueSave(worker);
    }

    private static class StorageFile extends Configuration {
        @ConfigField private StoredLocation lobby;

        @Override
        public Configuration clone() {
            return new StorageFile();
        }
    }

    @NoArgsConstructor
    private static class StoredLocation {
        @ConfigField private String world;
        @ConfigField private double x;
        @ConfigField private double y;
        @ConfigField private double z;
        @ConfigField private float yaw;
        @ConfigField private float pitch;

        private StoredLocation(Location location) {
            world = location.getWorld().getName();
            x = location.getX();
            y = location.getY();
            z = location.getZ();
            yaw = location.getYaw();
            pitch = location.getPitch();
        }
    }
}
