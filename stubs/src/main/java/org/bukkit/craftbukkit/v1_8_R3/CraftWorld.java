/* Stand-in for CraftBukkit's CraftWorld: a world held in memory. Blocks keep their type, 1.8 byte data and block data
   (unset blocks are air), container blocks keep their inventories, chunks load on use and unload on request,
   entities live in the world, and game rules, time and spawn are kept. tick() advances the world one game tick. */
package org.bukkit.craftbukkit.v1_8_R3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Chunk;
import org.bukkit.Difficulty;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.craftbukkit.v1_8_R3.block.CraftBlock;
import org.bukkit.craftbukkit.v1_8_R3.block.CraftContainer;
import org.bukkit.craftbukkit.v1_8_R3.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftBlockDisplay;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEnderPearl;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftFirework;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftItem;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftItemDisplay;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.metadata.MetadataMap;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class CraftWorld implements World {
    private static final String[][] DEFAULT_GAME_RULES = {
            {"doFireTick", "true"}, {"mobGriefing", "true"}, {"keepInventory", "false"}, {"doMobSpawning", "true"},
            {"doMobLoot", "true"}, {"doTileDrops", "true"}, {"doEntityDrops", "true"}, {"commandBlockOutput", "true"},
            {"naturalRegeneration", "true"}, {"doDaylightCycle", "true"}, {"logAdminCommands", "true"},
            {"showDeathMessages", "true"}, {"randomTickSpeed", "3"}, {"sendCommandFeedback", "true"},
            {"reducedDebugInfo", "false"}, {"spectatorsGenerateChunks", "true"}};

    private record StoredBlock(CraftBlockData data, byte legacy) { }

    private final CraftServer server;
    private final String name;
    private final UUID uid;
    private final Environment environment;
    private final WorldType worldType;
    private final long seed;
    private final Random random = new Random();
    private final Map<Long, StoredBlock> blocks = new HashMap<>();
    private final Map<Long, Inventory> tileInventories = new HashMap<>();
    private final Map<Long, MetadataMap> blockMetadata = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final Map<UUID, CraftEntity> entities = new LinkedHashMap<>();
    private final Map<String, String> gameRules = new LinkedHashMap<>();
    private final Map<UUID, CraftOfflinePlayer.SavedData> playerData = new HashMap<>();
    private final MetadataMap metadata = new MetadataMap();
    private Location spawn;
    private Difficulty difficulty = Difficulty.EASY;

    public CraftWorld(CraftServer server, String name) { this(server, new WorldCreator(name)); }

    public CraftWorld(CraftServer server, WorldCreator creator) {
        this.server = server;
        this.name = creator.name();
        // The id is built from the name, so a world of a given name always gets the same id.
        // CraftBukkit instead keeps a random id in the world folder's uid.dat.
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        this.environment = creator.environment();
        this.worldType = creator.type();
        this.seed = creator.seed();
        for (String[] rule : DEFAULT_GAME_RULES) gameRules.put(rule[0], rule[1]);
        // Spawn starts fixed at 0, 64, 0, where a real world chooses its spawn when the level is
        // generated.
        this.spawn = new Location(this, 0, 64, 0);
    }

    public CraftServer getServer() { return server; }

    private static long blockKey(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    private static long chunkKey(int x, int z) { return (long) x << 32 | (z & 0xFFFFFFFFL); }

    // ---- blocks -------------------------------------------------------------------------------------------------

    public CraftBlockData getBlockDataAt(int x, int y, int z) {
        StoredBlock stored = blocks.get(blockKey(x, y, z));
        return stored == null ? CraftBlockData.of(Material.AIR) : stored.data();
    }

    public byte getLegacyDataAt(int x, int y, int z) {
        StoredBlock stored = blocks.get(blockKey(x, y, z));
        return stored == null ? 0 : stored.legacy();
    }

    /** Sets a block; a block that changes type loses its inventory, as its tile entity would be replaced. */
    public void setBlockAt(int x, int y, int z, CraftBlockData data, byte legacy) {
        loadChunk(x >> 4, z >> 4);
        long key = blockKey(x, y, z);
        StoredBlock old = blocks.get(key);
        if (old == null || old.data().getMaterial() != data.getMaterial()) tileInventories.remove(key);
        if (data.getMaterial() == Material.AIR && legacy == 0) blocks.remove(key);
        else blocks.put(key, new StoredBlock(data, legacy));
    }

    public Inventory getTileInventory(int x, int y, int z, Container holder) {
        return tileInventories.computeIfAbsent(blockKey(x, y, z), k -> CraftContainer.newInventory(holder, getBlockDataAt(x, y, z).getMaterial()));
    }

    public MetadataMap getBlockMetadata(int x, int y, int z) {
        return blockMetadata.computeIfAbsent(blockKey(x, y, z), k -> new MetadataMap());
    }

    @Override
    public CraftBlock getBlockAt(int x, int y, int z) {
        loadChunk(x >> 4, z >> 4);
        return new CraftBlock(this, x, y, z);
    }

    @Override public CraftBlock getBlockAt(Location location) { return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ()); }

    // ---- chunks -------------------------------------------------------------------------------------------------

    @Override public CraftChunk getChunkAt(int x, int z) { loadChunk(x, z); return new CraftChunk(this, x, z); }
    @Override public Chunk getChunkAt(Location location) { return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4); }
    @Override public Chunk getChunkAt(Block block) { return getChunkAt(block.getX() >> 4, block.getZ() >> 4); }
    @Override public boolean isChunkLoaded(Chunk chunk) { return isChunkLoaded(chunk.getX(), chunk.getZ()); }
    @Override public boolean isChunkLoaded(int x, int z) { return loadedChunks.contains(chunkKey(x, z)); }

    @Override public void loadChunk(Chunk chunk) { loadChunk(chunk.getX(), chunk.getZ()); }
    @Override public void loadChunk(int x, int z) { loadChunk(x, z, true); }

    /**
     * generate is ignored: every chunk loads and true is returned. In CraftBukkit, with generate
     * false, a chunk that was never generated stays unloaded and false is returned.
     */
    @Override
    public boolean loadChunk(int x, int z, boolean generate) {
        loadedChunks.add(chunkKey(x, z));
        return true;
    }

    @Override public boolean unloadChunk(Chunk chunk) { return unloadChunk(chunk.getX(), chunk.getZ()); }
    @Override public boolean unloadChunk(int x, int z) { return unloadChunk(x, z, true); }

    /** Refused while a player stands in the chunk; entities in an unloaded chunk are kept but not listed until it loads again. */
    @Override
    public boolean unloadChunk(int x, int z, boolean save) {
        // Only the chunk a player stands in is refused, and save is ignored. CraftBukkit's safe
        // unload refuses any chunk within a player's view distance and saves the chunk when save
        // is true.
        for (Player p : getPlayers()) {
            Location l = p.getLocation();
            if (l.getBlockX() >> 4 == x && l.getBlockZ() >> 4 == z) return false;
        }
        loadedChunks.remove(chunkKey(x, z));
        return true;
    }

    // ---- entities -----------------------------------------------------------------------------------------------

    /** Called by a CraftEntity that enters this world (players are not listed here; they are found among the online players). */
    public void addEntity(CraftEntity entity) {
        if (entity instanceof CraftPlayer) return;
        Location l = entity.getLocation();
        loadChunk(l.getBlockX() >> 4, l.getBlockZ() >> 4);
        entities.put(entity.getUniqueId(), entity);
    }

    public void removeEntity(CraftEntity entity) { entities.remove(entity.getUniqueId()); }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        if (item == null || item.getType() == Material.AIR) throw new IllegalArgumentException("Cannot drop an item of air or null");
        CraftItem entity = new CraftItem(server, location.clone(), item.clone());
        entity.setPickupDelay(10);
        return entity;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        double xs = random.nextFloat() * 0.7F - 0.35D, ys = random.nextFloat() * 0.7F - 0.35D, zs = random.nextFloat() * 0.7F - 0.35D;
        return dropItem(location.clone().add(xs, ys, zs), item);
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        if (location == null || clazz == null) throw new IllegalArgumentException("Location or entity class cannot be null");
        Location at = location.clone();
        at.setWorld(this);
        CraftEntity entity;
        // Only these classes can be spawned here and any other class throws, where CraftBukkit
        // spawns most entity types.
        if (ItemDisplay.class.isAssignableFrom(clazz)) entity = new CraftItemDisplay(server, at);
        else if (BlockDisplay.class.isAssignableFrom(clazz)) entity = new CraftBlockDisplay(server, at);
        else if (EnderPearl.class.isAssignableFrom(clazz)) entity = new CraftEnderPearl(server, at, null);
        else if (Arrow.class.isAssignableFrom(clazz)) entity = new CraftArrow(server, at, null);
        else if (Firework.class.isAssignableFrom(clazz)) entity = new CraftFirework(server, at);
        else throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        return clazz.cast(entity);
    }

    /** The entities in loaded chunks, then the online players in this world. */
    @Override
    public List<Entity> getEntities() {
        List<Entity> list = new ArrayList<>();
        for (CraftEntity e : entities.values()) {
            Location l = e.getLocation();
            if (isChunkLoaded(l.getBlockX() >> 4, l.getBlockZ() >> 4)) list.add(e);
        }
        list.addAll(getPlayers());
        return list;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) if (p.getWorld() == this) list.add(p);
        return list;
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> list = new ArrayList<>();
        if (location.getWorld() != this) return list;
        for (Entity e : getEntities()) {
            Location l = e.getLocation();
            // An entity is matched by its location point alone. CraftBukkit matches entities whose
            // bounding boxes intersect the box, so an entity whose box reaches in while its
            // location lies outside is missed here.
            if (Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z) list.add(e);
        }
        return list;
    }

    /** One game tick: every entity (fire, potion effects, pickup delays, ...). */
    public void tick() {
        for (Entity e : getEntities()) if (!e.isDead()) ((CraftEntity) e).tick();
    }

    // ---- world properties ---------------------------------------------------------------------------------------

    @Override public String getName() { return name; }
    @Override public UUID getUID() { return uid; }
    @Override public Environment getEnvironment() { return environment; }
    @Override public WorldType getWorldType() { return worldType; }
    @Override public long getSeed() { return seed; }
    @Override public int getMaxHeight() { return 256; }
    @Override public Location getSpawnLocation() { return spawn.clone(); }

    @Override
    public boolean setSpawnLocation(int x, int y, int z) {
        spawn = new Location(this, x, y, z);
        return true;
    }

    @Override
    public boolean setSpawnLocation(Location location) {
        if (location.getWorld() != null && location.getWorld() != this) return false;
        spawn = location.clone();
        spawn.setWorld(this);
        return true;
    }

    @Override public Difficulty getDifficulty() { return difficulty; }
    @Override public String getGameRuleValue(String rule) { return rule == null ? null : gameRules.get(rule); }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        if (location == null || sound == null) return;
        // The enum constant's own name is passed on as the sound, where CraftBukkit first maps the
        // Sound to its Minecraft sound name.
        playSound(location, String.valueOf(sound), volume, pitch);
    }

    /** Heard by the players of this world within 16 blocks (times the volume when it is above 1). */
    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
        if (location == null || sound == null) return;
        double range = volume > 1 ? 16 * volume : 16;
        for (Player p : getPlayers())
            if (p.getLocation().distanceSquared(location) <= range * range) ((CraftPlayer) p).hearSound(sound, location, volume, pitch);
    }

    /** The saved data of the players who were in this server, by id (kept in the main world as a server keeps it). */
    public Map<UUID, CraftOfflinePlayer.SavedData> getPlayerData() { return playerData; }

    @Override public void setMetadata(String key, MetadataValue value) { metadata.setMetadata(key, value); }
    @Override public List<MetadataValue> getMetadata(String key) { return metadata.getMetadata(key); }
    @Override public boolean hasMetadata(String key) { return metadata.hasMetadata(key); }
    @Override public void removeMetadata(String key, Plugin plugin) { metadata.removeMetadata(key, plugin); }

    @Override public String toString() { return "CraftWorld{name=" + name + '}'; }
}
