/* Stand-in for CraftBukkit's CraftOfflinePlayer: a player known by id, read from the saved player data
   that the main world keeps (a real server keeps it in world/playerdata). */
package org.bukkit.craftbukkit.v1_8_R3;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class CraftOfflinePlayer implements OfflinePlayer {
    /** What Player.saveData() keeps of a player, and loadData() (or the next join) restores. */
    public static final class SavedData {
        public String name;
        public long firstPlayed, lastPlayed;
        public boolean op;
        public Location location;
        public double health, maxHealth;
        public int foodLevel, level;
        public float saturation, exp;
        public GameMode gameMode;
        public ItemStack[] contents, armor;
        public List<PotionEffect> effects = new ArrayList<>();
    }

    private final CraftServer server;
    private final UUID id;
    private final String name;

    public CraftOfflinePlayer(CraftServer server, UUID id, String name) {
        if (id == null) throw new IllegalArgumentException("UUID cannot be null");
        this.server = server;
        this.id = id;
        this.name = name;
    }

    /** The saved data of {@code id}, or null when the player was never saved on this server. */
    public static SavedData getData(CraftServer server, UUID id) {
        List<World> worlds = server.getWorlds();
        return worlds.isEmpty() ? null : ((CraftWorld) worlds.get(0)).getPlayerData().get(id);
    }

    private SavedData data() { return getData(server, id); }

    @Override public boolean isOnline() { return getPlayer() != null; }

    @Override
    public String getName() {
        Player player = getPlayer();
        if (player != null) return player.getName();
        if (name != null) return name;
        SavedData data = data();
        return data == null ? null : data.name;
    }

    @Override public UUID getUniqueId() { return id; }
    @Override public Player getPlayer() { return server.getPlayer(id); }

    @Override
    public long getFirstPlayed() {
        Player player = getPlayer();
        if (player != null) return player.getFirstPlayed();
        SavedData data = data();
        return data == null ? 0 : data.firstPlayed;
    }

    @Override
    public long getLastPlayed() {
        Player player = getPlayer();
        if (player != null) return player.getLastPlayed();
        SavedData data = data();
        return data == null ? 0 : data.lastPlayed;
    }

    @Override public boolean hasPlayedBefore() { return data() != null; }

    @Override
    public boolean isOp() {
        Player player = getPlayer();
        if (player != null) return player.isOp();
        SavedData data = data();
        return data != null && data.op;
    }

    /**
     * Op status of an offline player lives only in its saved data here. A player who was never
     * saved therefore ignores setOp, and isOp stays false. CraftBukkit instead adds or removes the
     * profile on the server's ops list, whether or not the player was saved.
     */
    @Override
    public void setOp(boolean value) {
        Player player = getPlayer();
        if (player != null) player.setOp(value);
        else if (data() != null) data().op = value;
    }

    @Override public boolean equals(Object obj) { return obj instanceof OfflinePlayer o && id.equals(o.getUniqueId()); }
    @Override public int hashCode() { return id.hashCode(); }
    @Override public String toString() { return "CraftOfflinePlayer[UUID=" + id + "]"; }
}
