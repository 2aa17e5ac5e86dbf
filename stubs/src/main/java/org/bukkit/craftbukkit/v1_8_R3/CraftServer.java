/* Stand-in for CraftBukkit's CraftServer: a 1.8.8 server held in memory, in a folder (plugins in <folder>/plugins,
   worlds under <folder>). It owns a main thread on which sync tasks, events and commands run; ticks advance only
   when tick(n) is called. Besides the Server API it has the harness calls that tests and the console use:
   runOnMain, tick, join, quit, playerChat, consoleCommand, loadPlugin (jar or class), start, shutdown. */
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_8_R3.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_8_R3.command.BuiltInCommands;
import org.bukkit.craftbukkit.v1_8_R3.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemFactory;
import org.bukkit.craftbukkit.v1_8_R3.scheduler.CraftScheduler;
import org.bukkit.craftbukkit.v1_8_R3.scoreboard.CraftScoreboardManager;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.SimpleServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class CraftServer implements Server {
    /** How long tick() waits, after each tick, for the async tasks it started. */
    private static final long ASYNC_WAIT_MILLIS = 10_000;

    private final File worldContainer;
    private final File pluginsFolder;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final SimpleCommandMap commandMap = new SimpleCommandMap(this);
    private final SimplePluginManager pluginManager = new SimplePluginManager(this, commandMap);
    private final SimpleServicesManager servicesManager = new SimpleServicesManager();
    private final CraftScheduler scheduler = new CraftScheduler();
    private final CraftScoreboardManager scoreboardManager = new CraftScoreboardManager();
    private final CraftConsoleCommandSender console = new CraftConsoleCommandSender(this);
    private final Map<String, CraftWorld> worlds = new LinkedHashMap<>();
    private final List<CraftPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, OfflinePlayer> offlinePlayers = new ConcurrentHashMap<>();
    private final ExecutorService mainExecutor;
    private volatile Thread mainThread;
    private volatile long currentTick;
    private volatile boolean stopped;

    public CraftServer(File serverFolder) {
        this.worldContainer = serverFolder.getAbsoluteFile();
        this.pluginsFolder = new File(worldContainer, "plugins");
        pluginsFolder.mkdirs();
        this.mainExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "Server thread");
            thread.setDaemon(true);
            mainThread = thread;
            return thread;
        });
        runOnMain(() -> { });
        Bukkit.setServer(this);
        CraftItemFactory.instance(); // registers the item serialisation aliases, as a real server does at start
        disableMetrics();
        pluginManager.addPermission(new Permission(BROADCAST_CHANNEL_USERS, PermissionDefault.TRUE));
        pluginManager.addPermission(new Permission(BROADCAST_CHANNEL_ADMINISTRATIVE, PermissionDefault.OP));
        pluginManager.addPermission(new Permission("bukkit.command.version", PermissionDefault.TRUE));
        pluginManager.addPermission(new Permission("bukkit.command.plugins", PermissionDefault.TRUE));
        BuiltInCommands.register(commandMap);
        getOrCreateWorld("world");
    }

    /** bStats reads plugins/bStats/config.yml; this server has no outside network, so it starts with metrics off. */
    private void disableMetrics() {
        File config = new File(pluginsFolder, "bStats/config.yml");
        if (!config.exists()) {
            try {
                config.getParentFile().mkdirs();
                Files.write(config.toPath(), ("enabled: false\nserverUuid: " + UUID.randomUUID()
                        + "\nlogFailedRequests: false\nlogSentData: false\nlogResponseStatusText: false\n")
                        .getBytes(StandardCharsets.UTF_8));
            } catch (IOException ex) {
                logger.log(Level.WARNING, "Could not write " + config, ex);
            }
        }
    }

    // ---- harness: threads and ticks ------------------------------------------------------------------------------

    /** Runs {@code task} on the main thread (at once when already on it) and waits for its result. */
    public <T> T runOnMain(Callable<T> task) {
        if (Thread.currentThread() == mainThread) {
            try {
                return task.call();
            } catch (RuntimeException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
        Future<T> future = mainExecutor.submit(task);
        try {
            return future.get();
        } catch (ExecutionException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(ex);
        }
    }

    public void runOnMain(Runnable task) {
        runOnMain(() -> {
            task.run();
            return null;
        });
    }

    /**
     * Advances the server {@code ticks} game ticks: each runs the due scheduler tasks and ticks every world on the
     * main thread. Called off the main thread, it then waits for the async tasks that tick started.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            runOnMain(() -> {
                long tick = ++currentTick;
                scheduler.mainThreadHeartbeat(tick);
                for (CraftWorld world : new ArrayList<>(worlds.values())) {
                    world.tick();
                }
            });
            if (!isPrimaryThread()) {
                scheduler.awaitAsync(ASYNC_WAIT_MILLIS);
            }
        }
    }

    public long getCurrentTick() {
        return currentTick;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    // ---- harness: plugins -------------------------------------------------------------------------------------

    /** Loads every jar in the plugins folder (in dependency order), calls their onLoad, then enables them all. */
    public Plugin[] start() {
        // All plugins are enabled here in one pass, after the worlds already exist. CraftBukkit
        // instead enables plugins with load: STARTUP before the worlds load, and the rest
        // (POSTWORLD) after.
        return runOnMain(() -> {
            Plugin[] loaded = pluginManager.loadPlugins(pluginsFolder);
            for (Plugin plugin : loaded) {
                callOnLoad(plugin);
            }
            for (Plugin plugin : loaded) {
                enable(plugin);
            }
            return loaded;
        });
    }

    /** Loads one plugin jar, calls its onLoad and enables it. */
    public Plugin loadPlugin(File jar) throws InvalidPluginException, InvalidDescriptionException {
        Plugin plugin;
        try {
            plugin = runOnMain(() -> pluginManager.loadPlugin(jar));
        } catch (IllegalStateException ex) {
            if (ex.getCause() instanceof InvalidPluginException) {
                throw (InvalidPluginException) ex.getCause();
            }
            if (ex.getCause() instanceof InvalidDescriptionException) {
                throw (InvalidDescriptionException) ex.getCause();
            }
            throw ex;
        }
        runOnMain(() -> {
            callOnLoad(plugin);
            enable(plugin);
        });
        return plugin;
    }

    /**
     * Makes a plugin from a class on the classpath (e.g. an outside plugin's stand-in, or the plugin under test),
     * with the given description; calls its onLoad and enables it. Its data folder is plugins/&lt;name&gt;.
     */
    public <T extends JavaPlugin> T loadPlugin(Class<T> main, PluginDescriptionFile description) throws InvalidPluginException {
        JavaPlugin plugin;
        try {
            plugin = runOnMain(() -> pluginManager.loadPlugin(main, description));
        } catch (IllegalStateException ex) {
            if (ex.getCause() instanceof InvalidPluginException) {
                throw (InvalidPluginException) ex.getCause();
            }
            throw ex;
        }
        runOnMain(() -> {
            callOnLoad(plugin);
            enable(plugin);
        });
        return main.cast(plugin);
    }

    private void callOnLoad(Plugin plugin) {
        try {
            plugin.getLogger().info("Loading " + plugin.getDescription().getFullName());
            plugin.onLoad();
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, ex.getMessage() + " initializing " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", ex);
        }
    }

    private void enable(Plugin plugin) {
        try {
            pluginManager.enablePlugin(plugin);
            for (Permission perm : plugin.getDescription().getPermissions()) {
                try {
                    pluginManager.addPermission(perm);
                } catch (IllegalArgumentException ex) {
                    logger.log(Level.WARNING, "Plugin " + plugin.getDescription().getFullName() + " tried to register permission '"
                            + perm.getName() + "' but it's already registered", ex);
                }
            }
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, ex.getMessage() + " loading " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
    }

    /** Disables the plugins (last loaded first), disconnects the players and stops the threads. */
    public void shutdown() {
        if (stopped) {
            return;
        }
        runOnMain(() -> {
            logger.info("Stopping server");
            pluginManager.disablePlugins();
            for (CraftPlayer player : players) {
                quit(player, "Server closed");
            }
        });
        stopped = true;
        scheduler.shutdown();
        mainExecutor.shutdown();
        pluginManager.getLoader().forgetAll();
        if (Bukkit.getServer() == this) {
            Bukkit.setServer(null);
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    // ---- harness: players ----------------------------------------------------------------------------------------

    /**
     * A player named {@code name} connects (offline-mode id): PlayerLoginEvent, then, unless refused, it is online,
     * PlayerJoinEvent fires and the join message goes to everyone. Null if a listener refused the login. A player
     * of that name already online is disconnected first.
     */
    public CraftPlayer join(String name) {
        // This login fires PlayerLoginEvent only. CraftBukkit first fires AsyncPlayerPreLoginEvent
        // off the main thread, and the deprecated PlayerPreLoginEvent when it has listeners, so
        // listeners for those events never run here.
        return runOnMain(() -> {
            CraftPlayer existing = (CraftPlayer) getPlayerExact(name);
            if (existing != null) {
                existing.kickPlayer("You logged in from another location");
            }
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            CraftPlayer player = new CraftPlayer(this, id, name);
            PlayerLoginEvent login = new PlayerLoginEvent(player, "localhost", player.getAddress().getAddress());
            pluginManager.callEvent(login);
            if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
                player.getWorld().removeEntity(player);
                logger.info("Disconnecting " + name + ": " + login.getKickMessage());
                return null;
            }
            offlinePlayers.remove(id);
            players.add(player);
            logger.info(name + "[" + player.getAddress() + "] logged in with entity id " + player.getEntityId() + " at ([" + player.getWorld().getName() + "]"
                    + player.getLocation().getX() + ", " + player.getLocation().getY() + ", " + player.getLocation().getZ() + ")");
            PlayerJoinEvent join = new PlayerJoinEvent(player, "\u00a7e" + name + " joined the game.");
            pluginManager.callEvent(join);
            String message = join.getJoinMessage();
            if (message != null && !message.isEmpty()) {
                for (Player online : players) {
                    online.sendMessage(message);
                }
                logger.info(org.bukkit.ChatColor.stripColor(message));
            }
            return player;
        });
    }

    /** The player disconnects: its open inventory closes, PlayerQuitEvent fires, its data is saved and it leaves. */
    public void quit(Player player) {
        quit(player, null);
    }

    private void quit(Player player, String reason) {
        runOnMain(() -> {
            if (!players.contains(player)) {
                return;
            }
            player.closeInventory();
            PlayerQuitEvent event = new PlayerQuitEvent(player, "\u00a7e" + player.getName() + " left the game.");
            pluginManager.callEvent(event);
            player.saveData();
            players.remove(player);
            ((CraftWorld) player.getWorld()).removeEntity((CraftPlayer) player);
            logger.info(player.getName() + " lost connection: " + (reason != null ? reason : "Disconnected"));
            String message = event.getQuitMessage();
            if (message != null && !message.isEmpty()) {
                for (Player online : players) {
                    online.sendMessage(message);
                }
                logger.info(org.bukkit.ChatColor.stripColor(message));
            }
        });
    }

    /**
     * A player types a line. "/..." is a command: on the main thread, PlayerCommandPreprocessEvent, then dispatch.
     * Anything else is chat: AsyncPlayerChatEvent (asynchronous when not on the main thread, as a player's chat is),
     * then the formatted line goes to the recipients and the console.
     */
    public void playerChat(CraftPlayer player, String line) {
        if (line.startsWith("/")) {
            runOnMain(() -> {
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, line, new HashSet<>(players));
                pluginManager.callEvent(event);
                if (event.isCancelled()) {
                    return;
                }
                logger.info(event.getPlayer().getName() + " issued server command: " + event.getMessage());
                try {
                    dispatchCommand(event.getPlayer(), event.getMessage().substring(1));
                } catch (CommandException ex) {
                    player.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
                    logger.log(Level.SEVERE, null, ex);
                }
            });
            return;
        }
        // Only AsyncPlayerChatEvent is fired. CraftBukkit also fires the deprecated synchronous
        // PlayerChatEvent on the main thread when that event has listeners, which this stub never
        // does.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(!isPrimaryThread(), player, line, new HashSet<>(players));
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        String formatted = String.format(event.getFormat(), event.getPlayer().getDisplayName(), event.getMessage());
        logger.info(org.bukkit.ChatColor.stripColor(formatted));
        for (Player recipient : event.getRecipients()) {
            recipient.sendMessage(formatted);
        }
    }

    /** A line typed at the server console, run as the console on the main thread; false if no command matched. */
    public boolean consoleCommand(String line) {
        // No ServerCommandEvent fires before the console line is dispatched. In CraftBukkit a
        // listener can change or cancel a console command through that event.
        return runOnMain(() -> {
            try {
                return dispatchCommand(console, line);
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Unexpected exception while parsing console command \"" + line + '"', ex);
                return false;
            }
        });
    }

    // ---- Server -------------------------------------------------------------------------------------------------

    @Override
    public String getName() {
        return "CraftBukkit";
    }

    @Override
    public String getVersion() {
        return "git-Spigot-stand-in (MC: 1.8.8)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.8.8-R0.1-SNAPSHOT";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(players);
    }

    /**
     * Fixed at 20 here, while CraftBukkit returns the max-players setting of server.properties.
     */
    @Override
    public int getMaxPlayers() {
        return 20;
    }

    /**
     * Always false here, so every name maps to its offline-mode id, while CraftBukkit returns the
     * online-mode setting.
     */
    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public File getWorldContainer() {
        return worldContainer;
    }

    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) {
            return found;
        }
        String lowerName = name.toLowerCase(Locale.ENGLISH);
        int delta = Integer.MAX_VALUE;
        for (Player player : players) {
            if (player.getName().toLowerCase(Locale.ENGLISH).startsWith(lowerName)) {
                int curDelta = Math.abs(player.getName().length() - lowerName.length());
                if (curDelta < delta) {
                    found = player;
                    delta = curDelta;
                }
                if (curDelta == 0) {
                    break;
                }
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        for (Player player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (Player player : players) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** The player of that name: online, else by its offline-mode id. */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        if (online != null) {
            return online;
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return offlinePlayers.computeIfAbsent(id, k -> new CraftOfflinePlayer(this, k, name));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        if (online != null) {
            return online;
        }
        return offlinePlayers.computeIfAbsent(id, k -> new CraftOfflinePlayer(this, k, null));
    }

    @Override
    public SimplePluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public SimpleServicesManager getServicesManager() {
        return servicesManager;
    }

    /** The command map (CraftBukkit's getter; the field is named commandMap as there). */
    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public List<World> getWorlds() {
        synchronized (worlds) {
            return new ArrayList<>(worlds.values());
        }
    }

    /** The loaded world of that name, or a new empty one. */
    public CraftWorld getOrCreateWorld(String name) {
        return (CraftWorld) createWorld(new WorldCreator(name));
    }

    @Override
    public World createWorld(WorldCreator creator) {
        // The world is made empty and no WorldInitEvent or WorldLoadEvent fires. CraftBukkit
        // instead generates or loads the level from disk and fires both events.
        synchronized (worlds) {
            CraftWorld world = worlds.get(creator.name().toLowerCase(Locale.ENGLISH));
            if (world == null) {
                world = new CraftWorld(this, creator);
                worlds.put(creator.name().toLowerCase(Locale.ENGLISH), world);
                logger.info("Preparing level \"" + creator.name() + "\"");
            }
            return world;
        }
    }

    @Override
    public boolean unloadWorld(String name, boolean save) {
        World world = getWorld(name);
        return world != null && unloadWorld(world, save);
    }

    /** Refused for the main world and for a world with players in it. */
    @Override
    public boolean unloadWorld(World world, boolean save) {
        // No WorldUnloadEvent fires, so no listener can cancel the unload, and save is ignored.
        // CraftBukkit fires the event, returns false when it is cancelled, and saves the level
        // when save is true.
        synchronized (worlds) {
            if (world == null || getWorlds().indexOf(world) <= 0 || !world.getPlayers().isEmpty()) {
                return false;
            }
            worlds.remove(world.getName().toLowerCase(Locale.ENGLISH));
            return true;
        }
    }

    @Override
    public World getWorld(String name) {
        synchronized (worlds) {
            return worlds.get(name.toLowerCase(Locale.ENGLISH));
        }
    }

    @Override
    public World getWorld(UUID uid) {
        for (World world : getWorlds()) {
            if (world.getUID().equals(uid)) {
                return world;
            }
        }
        return null;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }

    /** Runs the command line (without "/") as the sender on the main thread; tells the sender if it is unknown. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) throws CommandException {
        if (sender == null || commandLine == null) {
            throw new IllegalArgumentException("Sender and command line cannot be null");
        }
        return runOnMain(() -> {
            if (commandMap.dispatch(sender, commandLine)) {
                return true;
            }
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        });
    }

    @Override
    public int broadcastMessage(String message) {
        return broadcast(message, BROADCAST_CHANNEL_USERS);
    }

    @Override
    public int broadcast(String message, String permission) {
        int count = 0;
        for (Player player : players) {
            if (player.hasPermission(permission)) {
                player.sendMessage(message);
                count++;
            }
        }
        if (console.hasPermission(permission)) {
            console.sendMessage(message);
            count++;
        }
        return count;
    }

    @Override
    public CraftConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public CraftScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    @Override
    public CraftItemFactory getItemFactory() {
        return CraftItemFactory.instance();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type) {
        return new CraftInventory(owner, type, type.getDefaultSize(), type.getDefaultTitle());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return new CraftInventory(owner, type, type.getDefaultSize(), title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size) {
        return createInventory(owner, size, InventoryType.CHEST.getDefaultTitle());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9!");
        }
        return new CraftInventory(owner, InventoryType.CHEST, size, title);
    }

    @Override
    public BlockData createBlockData(String data) {
        return CraftBlockData.newData(null, data);
    }

    @Override
    public String toString() {
        return "CraftServer{serverName=" + getName() + ",serverVersion=" + getVersion() + ",minecraftVersion=1.8.8}";
    }
}
