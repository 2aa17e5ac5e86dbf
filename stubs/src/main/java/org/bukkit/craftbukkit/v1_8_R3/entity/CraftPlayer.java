/* Stand-in for CraftBukkit's CraftPlayer: a connected player held in memory. It keeps what the person would see, for the
   console and tests to read back (chat lines as legacy text, titles, action bars, sounds, the open inventory, an
   opened book), and fires the events a server fires for it: teleport, move (harness move()), damage, death
   (PlayerDeathEvent, drops), respawn (PlayerRespawnEvent), dropping items (PlayerDropItemEvent) and hunger
   (FoodLevelChangeEvent, regeneration from food). Its address is 127.0.0.1 with a port of its own.
   The NMS handle (getHandle) is added by the NMS stand-in. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.chat.ChatType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_8_R3.CraftOfflinePlayer;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.scoreboard.CraftScoreboard;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityRegainHealthEvent.RegainReason;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

public class CraftPlayer extends CraftHumanEntity implements Player, Audience {
    /** A title as the player saw it (times in ticks). */
    public record SentTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { }

    private static final Object LEGACY_HIDER = new Object();
    private static final AtomicInteger NEXT_PORT = new AtomicInteger(49152);

    private final List<String> receivedMessages = new CopyOnWriteArrayList<>();
    private final List<SentTitle> receivedTitles = new CopyOnWriteArrayList<>();
    private final List<String> receivedActionBars = new CopyOnWriteArrayList<>();
    private final List<String> heardSounds = new CopyOnWriteArrayList<>();
    private final Map<UUID, Set<Object>> hiddenPlayers = new HashMap<>();
    private SentTitle shownTitle;
    private ItemStack openedBook;
    private String displayName, kickMessage;
    private CraftScoreboard scoreboard;
    private boolean allowFlight, flying, sneaking, collidesWithEntities = true;
    private float exp, exhaustion, saturation = 5;
    private int level, foodLevel = 20, foodTickTimer;
    private final InetSocketAddress address = new InetSocketAddress("127.0.0.1", NEXT_PORT.getAndIncrement());
    private Location bedSpawn;
    private long firstPlayed, lastPlayed;
    private boolean playedBefore;
    private PlayerDeathEvent lastDeath;

    private final Player.Spigot spigot = new Player.Spigot() {
        @Override public void sendMessage(BaseComponent component) { receive(BaseComponent.toLegacyText(component)); }
        @Override public void sendMessage(BaseComponent... components) { receive(BaseComponent.toLegacyText(components)); }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            if (position == ChatMessageType.ACTION_BAR) receivedActionBars.add(BaseComponent.toLegacyText(components));
            else receive(BaseComponent.toLegacyText(components));
        }

        @Override public void setCollidesWithEntities(boolean collides) { collidesWithEntities = collides; }

        @Override
        public void respawn() {
            if (isDead()) CraftPlayer.this.respawn();
        }
    };

    /** A player joining: at the main world's spawn, or where its saved data left it. */
    public CraftPlayer(CraftServer server, UUID id, String name) {
        super(server, id, name, mainWorld(server).getSpawnLocation());
        displayName = name;
        firstPlayed = lastPlayed = System.currentTimeMillis();
        if (CraftOfflinePlayer.getData(server, id) != null) loadData();
    }

    private static CraftWorld mainWorld(CraftServer server) {
        List<World> worlds = server.getWorlds();
        return worlds.isEmpty() ? server.getOrCreateWorld("world") : (CraftWorld) worlds.get(0);
    }

    private net.minecraft.server.v1_8_R3.EntityPlayer handle;

    /** The NMS player (NMS stand-in), made on first use. */
    public synchronized net.minecraft.server.v1_8_R3.EntityPlayer getHandle() {
        if (handle == null) handle = new net.minecraft.server.v1_8_R3.EntityPlayer(this);
        return handle;
    }

    // ---- what the player sees -----------------------------------------------------------------------------------

    private void receive(String message) {
        if (message == null) return;
        for (String line : message.split("\n", -1)) receivedMessages.add(line);
    }

    private static String legacy(Component component) { return LegacyComponentSerializer.legacySection().serialize(component); }

    /** Every chat line the player received, as legacy text (components are turned into their legacy text);
     *  safe to read while chat arrives from other threads. */
    public List<String> getReceivedMessages() { return receivedMessages; }
    public List<SentTitle> getReceivedTitles() { return receivedTitles; }
    /** The title on screen (null after resetTitle). */
    public SentTitle getShownTitle() { return shownTitle; }
    public List<String> getReceivedActionBars() { return receivedActionBars; }
    /** Sounds heard, as "name@volume/pitch". */
    public List<String> getHeardSounds() { return heardSounds; }
    public ItemStack getOpenedBook() { return openedBook; }
    public String getKickMessage() { return kickMessage; }

    public void hearSound(String sound, Location location, float volume, float pitch) { heardSounds.add(sound + "@" + volume + "/" + pitch); }

    @Override public void sendMessage(String message) { receive(message); }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages) receive(message);
    }

    @Override public void sendMessage(Component message) { receive(legacy(message)); }
    @Override public void sendMessage(Component message, ChatType.Bound boundChatType) { receive(legacy(message)); }

    @Override
    @SuppressWarnings("deprecation")
    public void sendMessage(Identity source, Component message, MessageType type) { receive(legacy(message)); }

    @Override public void sendTitle(String title, String subtitle) { sendTitle(title, subtitle, 10, 70, 20); }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        shownTitle = new SentTitle(title == null ? "" : title, subtitle == null ? "" : subtitle, fadeIn, stay, fadeOut);
        receivedTitles.add(shownTitle);
    }

    @Override public void resetTitle() { shownTitle = null; }
    @Override public Player.Spigot spigot() { return spigot; }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        if (location != null && sound != null) hearSound(String.valueOf(sound), location, volume, pitch);
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
        if (location != null && sound != null) hearSound(sound, location, volume, pitch);
    }

    /** The in-memory client always shows the current inventory, so there is nothing to resend. */
    @Override public void updateInventory() { }
    /** The in-memory client always knows the current commands, so there is nothing to resend. */
    @Override public void updateCommands() { }

    @Override
    public void openBook(ItemStack book) {
        if (book == null || book.getType() != Material.WRITTEN_BOOK) throw new IllegalArgumentException("Book must be Material.WRITTEN_BOOK");
        openedBook = book.clone();
    }

    // ---- identity and connection --------------------------------------------------------------------------------

    @Override public EntityType getType() { return EntityType.PLAYER; }
    @Override public String getDisplayName() { return displayName; }
    @Override public void setDisplayName(String name) { displayName = name == null ? getName() : name; }
    @Override public boolean isOnline() { return server.getPlayer(getUniqueId()) == this; }
    @Override public InetSocketAddress getAddress() { return address; }
    @Override public boolean isValid() { return !isDead() && isOnline(); }
    @Override public Player getPlayer() { return this; }
    @Override public long getFirstPlayed() { return firstPlayed; }
    @Override public long getLastPlayed() { return lastPlayed; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }

    @Override
    public void kickPlayer(String message) {
        kickMessage = message;
        if (isOnline()) server.quit(this);
    }

    @Override public void chat(String msg) { server.playerChat(this, msg); }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public void setSneaking(boolean sneak) { sneaking = sneak; }

    /** Keeps the player's state (place, health, food, experience, game mode, inventory, effects) in the main world's player data. */
    @Override
    public void saveData() {
        CraftOfflinePlayer.SavedData data = new CraftOfflinePlayer.SavedData();
        data.name = getName();
        data.firstPlayed = firstPlayed;
        data.lastPlayed = lastPlayed = System.currentTimeMillis();
        data.op = isOp();
        data.location = getLocation();
        data.health = getHealth();
        data.maxHealth = getMaxHealth();
        data.foodLevel = foodLevel;
        data.saturation = saturation;
        data.level = level;
        data.exp = exp;
        data.gameMode = getGameMode();
        data.contents = copy(getInventory().getContents());
        data.armor = copy(getInventory().getArmorContents());
        data.effects.addAll(getActivePotionEffects());
        mainWorld(server).getPlayerData().put(getUniqueId(), data);
    }

    @Override
    public void loadData() {
        CraftOfflinePlayer.SavedData data = CraftOfflinePlayer.getData(server, getUniqueId());
        if (data == null) return;
        playedBefore = true;
        firstPlayed = data.firstPlayed;
        lastPlayed = data.lastPlayed;
        setOp(data.op);
        if (data.location.getWorld() != null && server.getWorlds().contains(data.location.getWorld())) setLocation(data.location);
        setMaxHealth(data.maxHealth);
        setHealth(Math.min(data.health, data.maxHealth));
        foodLevel = data.foodLevel;
        saturation = data.saturation;
        level = data.level;
        exp = data.exp;
        setGameMode(data.gameMode);
        getInventory().setContents(copy(data.contents));
        getInventory().setArmorContents(copy(data.armor));
        clearPotionEffects();
        addPotionEffects(data.effects);
    }

    private static ItemStack[] copy(ItemStack[] items) {
        ItemStack[] copy = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) copy[i] = items[i] == null ? null : items[i].clone();
        return copy;
    }

    // ---- state --------------------------------------------------------------------------------------------------

    @Override public float getExp() { return exp; }
    @Override public void setExp(float exp) { this.exp = exp; }
    @Override public int getLevel() { return level; }
    @Override public void setLevel(int level) { this.level = level; }
    @Override public float getSaturation() { return saturation; }
    @Override public void setSaturation(float value) { saturation = value; }
    @Override public int getFoodLevel() { return foodLevel; }
    @Override public void setFoodLevel(int value) { foodLevel = value; }

    @Override
    public void setAllowFlight(boolean flight) {
        if (flying && !flight) flying = false;
        allowFlight = flight;
    }

    @Override
    public void setFlying(boolean value) {
        if (!allowFlight && value) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        flying = value;
    }

    /** Creative may fly; spectators fly; survival and adventure may not. */
    @Override
    public void setGameMode(GameMode mode) {
        super.setGameMode(mode);
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR || (flying && allowFlight);
    }

    // ---- visibility and scoreboard ------------------------------------------------------------------------------

    @Override public void hidePlayer(Player player) { hide(LEGACY_HIDER, player); }
    @Override public void hidePlayer(Plugin plugin, Player player) { hide(plugin, player); }
    @Override public void showPlayer(Player player) { show(LEGACY_HIDER, player); }
    @Override public void showPlayer(Plugin plugin, Player player) { show(plugin, player); }

    private void hide(Object hider, Player player) {
        if (player == null) throw new IllegalArgumentException("hidden player cannot be null");
        if (player != this) hiddenPlayers.computeIfAbsent(player.getUniqueId(), k -> new HashSet<>()).add(hider);
    }

    private void show(Object hider, Player player) {
        if (player == null) throw new IllegalArgumentException("shown player cannot be null");
        Set<Object> hiders = hiddenPlayers.get(player.getUniqueId());
        if (hiders != null && hiders.remove(hider) && hiders.isEmpty()) hiddenPlayers.remove(player.getUniqueId());
    }

    @Override public boolean canSee(Player player) { return !hiddenPlayers.containsKey(player.getUniqueId()); }

    @Override
    public Scoreboard getScoreboard() {
        return scoreboard != null ? scoreboard : server.getScoreboardManager().getMainScoreboard();
    }

    @Override
    public void setScoreboard(Scoreboard scoreboard) {
        if (scoreboard == null) throw new IllegalArgumentException("Scoreboard cannot be null");
        if (!(scoreboard instanceof CraftScoreboard craft)) throw new IllegalArgumentException("Scoreboard is not of this server");
        this.scoreboard = craft;
    }

    // ---- movement -----------------------------------------------------------------------------------------------

    /** Fires PlayerTeleportEvent; unless cancelled, leaves any vehicle, closes a foreign inventory and moves to the event's target. */
    @Override
    public boolean teleport(Location location, TeleportCause cause) {
        if (location == null || location.getWorld() == null) throw new IllegalArgumentException("location has no world");
        if (getPassenger() != null) return false;
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), location.clone(), cause);
        callEvent(event);
        if (event.isCancelled()) return false;
        leaveVehicle();
        closeInventory();
        setLocation(event.getTo());
        return true;
    }

    /** Harness: the player walks to {@code to}. Fires PlayerMoveEvent; a cancelled move leaves the player where it was. */
    public boolean move(Location to) {
        if (to == null || to.getWorld() != getWorld()) throw new IllegalArgumentException("A move stays in the player's world");
        PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to.clone());
        callEvent(event);
        if (event.isCancelled()) return false;
        setLocation(event.getTo());
        return true;
    }

    // ---- death and respawn --------------------------------------------------------------------------------------

    /** Fires PlayerDeathEvent with the inventory as drops (none under keepInventory) and the death message, then
     *  broadcasts the message, clears the inventory and drops the event's drops where the player died. */
    @Override
    protected void die() {
        dead = true;
        boolean keepInventory = Boolean.parseBoolean(getWorld().getGameRuleValue("keepInventory"));
        List<ItemStack> drops = new ArrayList<>();
        if (!keepInventory) {
            PlayerInventory inventory = getInventory();
            for (ItemStack[] items : List.of(inventory.getContents(), inventory.getArmorContents()))
                for (ItemStack item : items) if (item != null && item.getType() != Material.AIR) drops.add(item.clone());
        }
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops, Math.min(level * 7, 100), deathMessage());
        event.setKeepInventory(keepInventory);
        callEvent(event);
        lastDeath = event;
        closeInventory();
        String message = event.getDeathMessage();
        if (message != null && !message.isEmpty() && Boolean.parseBoolean(getWorld().getGameRuleValue("showDeathMessages")))
            server.broadcastMessage(message);
        if (!event.getKeepInventory()) {
            getInventory().clear();
            getInventory().setArmorContents(new ItemStack[4]);
        }
        Location at = getLocation();
        for (ItemStack drop : event.getDrops()) if (drop != null && drop.getType() != Material.AIR) getWorld().dropItemNaturally(at, drop);
        setFireTicks(0);
    }

    private String deathMessage() {
        EntityDamageEvent cause = getLastDamageCause();
        Player killer = getKiller();
        String name = getName();
        if (cause == null) return name + " died";
        // Only the causes below get their own wording. Any other cause, such as STARVATION or
        // SUFFOCATION, falls through to "<name> died" in this stub, whereas the server builds the
        // message from the player's combat tracker (a starving player "starved to death"). A mob
        // killer also gives "<name> died" here, because getKiller only names a player, unlike the
        // server's "was slain by" followed by the mob's name.
        return switch (cause.getCause()) {
            case ENTITY_ATTACK -> killer != null ? name + " was slain by " + killer.getName() : name + " died";
            case PROJECTILE -> killer != null ? name + " was shot by " + killer.getName() : name + " was shot";
            case VOID -> name + " fell out of the world";
            case FALL -> name + " hit the ground too hard";
            case FIRE, FIRE_TICK -> name + " burned to death";
            case LAVA -> name + " tried to swim in lava";
            case DROWNING -> name + " drowned";
            default -> name + " died";
        };
    }

    /** The respawn button: fires PlayerRespawnEvent (bed spawn, else the main world's spawn) and brings the player back
     *  at the event's location with full health and food, no fire and no effects, and the experience the death
     *  event left (unless it kept the level). */
    public void respawn() {
        if (!dead) return;
        boolean bed = bedSpawn != null;
        PlayerRespawnEvent event = new PlayerRespawnEvent(this, bed ? bedSpawn.clone() : mainWorld(server).getSpawnLocation(), bed);
        callEvent(event);
        dead = false;
        setHealth(getMaxHealth());
        foodLevel = 20;
        saturation = 5;
        exhaustion = 0;
        foodTickTimer = 0;
        setFireTicks(0);
        setFallDistance(0);
        setNoDamageTicks(0);
        setLastDamageCause(null);
        setKiller(null);
        clearPotionEffects();
        setVelocity(new org.bukkit.util.Vector());
        if (lastDeath != null && !lastDeath.getKeepLevel()) {
            level = lastDeath.getNewLevel();
            exp = 0;
        }
        lastDeath = null;
        setLocation(event.getRespawnLocation());
    }

    // ---- hunger -------------------------------------------------------------------------------------------------

    /** A game tick, then hunger as in 1.8: exhaustion over 4 takes 1 saturation, or else 1 food (FoodLevelChangeEvent,
     *  not on peaceful); with naturalRegeneration, food of 18 or more heals 1 every 80 ticks (SATIATED, for 3
     *  exhaustion) and peaceful heals 1 a second (REGEN); empty food starves 1 every 80 ticks (down to 10 health on
     *  easy, 1 on normal). */
    @Override
    public void tick() {
        super.tick();
        if (isDead()) return;
        Difficulty difficulty = getWorld().getDifficulty();
        boolean regen = Boolean.parseBoolean(getWorld().getGameRuleValue("naturalRegeneration"));
        // On peaceful with naturalRegeneration, this stub only heals. The server's player tick
        // also raises the food level by 1 every 10 ticks while it is below full. Here food on
        // peaceful changes only through setFoodLevel, since the loss branch below also skips
        // peaceful.
        if (difficulty == Difficulty.PEACEFUL && regen && getHealth() < getMaxHealth() && getTicksLived() % 20 == 0) heal(1, RegainReason.REGEN);
        if (exhaustion > 4) {
            exhaustion -= 4;
            if (saturation > 0) saturation = Math.max(saturation - 1, 0);
            else if (difficulty != Difficulty.PEACEFUL) {
                FoodLevelChangeEvent event = new FoodLevelChangeEvent(this, Math.max(foodLevel - 1, 0));
                callEvent(event);
                if (!event.isCancelled()) foodLevel = event.getFoodLevel();
            }
        }
        if (regen && foodLevel >= 18 && getHealth() > 0 && getHealth() < getMaxHealth()) {
            if (++foodTickTimer < 80) return;
            heal(1, RegainReason.SATIATED);
            exhaustion = Math.min(exhaustion + 3, 40);
        } else if (foodLevel <= 0) {
            if (++foodTickTimer < 80) return;
            double health = getHealth();
            if (health > 10 || difficulty == Difficulty.HARD || health > 1 && difficulty == Difficulty.NORMAL) damage(1, DamageCause.STARVATION);
        }
        foodTickTimer = 0;
    }

    // ---- items in the world -------------------------------------------------------------------------------------

    /** Drops the held stack (or one of it) as a player pressing the drop key. */
    @Override
    public boolean dropItem(boolean dropAll) {
        ItemStack hand = getItemInHand();
        if (hand == null || hand.getType() == Material.AIR) return false;
        ItemStack dropped = hand.clone();
        if (!dropAll && hand.getAmount() > 1) {
            dropped.setAmount(1);
            hand.setAmount(hand.getAmount() - 1);
            setItemInHand(hand);
        } else {
            setItemInHand(null);
        }
        return drop(dropped, true);
    }

    @Override
    protected void dropFromInventory(ItemStack stack) { drop(stack, false); }

    /** Fires PlayerDropItemEvent for the new item; a cancelled drop goes back to the hand or the inventory. */
    private boolean drop(ItemStack stack, boolean fromHand) {
        CraftItem item = spawnDrop(stack);
        PlayerDropItemEvent event = new PlayerDropItemEvent(this, item);
        callEvent(event);
        if (!event.isCancelled()) return true;
        item.remove();
        ItemStack hand = getItemInHand();
        if (fromHand && (hand == null || hand.getType() == Material.AIR)) setItemInHand(stack);
        else if (fromHand && hand.isSimilar(stack) && stack.getAmount() == 1) { hand.setAmount(hand.getAmount() + 1); setItemInHand(hand); }
        else getInventory().addItem(stack);
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OfflinePlayer other) || !getUniqueId().equals(other.getUniqueId())) return false;
        return !(other instanceof CraftPlayer player) || player.getEntityId() == getEntityId();
    }

    @Override public int hashCode() { return 97 * 5 + getUniqueId().hashCode(); }
    @Override public String toString() { return "CraftPlayer{name=" + getName() + '}'; }
}
