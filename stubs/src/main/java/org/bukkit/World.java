/* Stand-in for Bukkit's org.bukkit.World (1.8.8 API shape, plus spawn of the display entities the plugin uses). */
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.Metadatable;

/**
 * Only part of Bukkit's World is declared here; calls such as getTime, setTime or
 * getHighestBlockAt are absent from this stub.
 */
public interface World extends Metadatable {
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);

    Chunk getChunkAt(int x, int z);
    Chunk getChunkAt(Location location);
    Chunk getChunkAt(Block block);
    boolean isChunkLoaded(Chunk chunk);
    boolean isChunkLoaded(int x, int z);
    void loadChunk(Chunk chunk);
    void loadChunk(int x, int z);
    boolean loadChunk(int x, int z, boolean generate);
    boolean unloadChunk(Chunk chunk);
    boolean unloadChunk(int x, int z);
    boolean unloadChunk(int x, int z, boolean save);

    Item dropItem(Location location, ItemStack item);
    Item dropItemNaturally(Location location, ItemStack item);
    <T extends Entity> T spawn(Location location, Class<T> clazz) throws IllegalArgumentException;

    List<Entity> getEntities();
    List<Player> getPlayers();
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    String getName();
    UUID getUID();
    Environment getEnvironment();
    WorldType getWorldType();
    long getSeed();
    int getMaxHeight();

    Location getSpawnLocation();
    boolean setSpawnLocation(int x, int y, int z);
    boolean setSpawnLocation(Location location);

    Difficulty getDifficulty();

    String getGameRuleValue(String rule);

    void playSound(Location location, Sound sound, float volume, float pitch);
    void playSound(Location location, String sound, float volume, float pitch);

    enum Environment {
        NORMAL(0), NETHER(-1), THE_END(1);

        private final int id;

        Environment(int id) { this.id = id; }

        public int getId() { return id; }

        public static Environment getEnvironment(int id) {
            for (Environment env : values()) if (env.id == id) return env;
            return null;
        }
    }
}
